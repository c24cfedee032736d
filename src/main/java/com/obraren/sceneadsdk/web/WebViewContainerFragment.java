package com.obraren.sceneadsdk.web;

import com.obraren.sceneadsdk.base.BaseFragment;

/**
 * webview 的 Fragment 容器
 */
public class WebViewContainerFragment extends BaseFragment implements WebViewHost {

    /**
     * Every WebViewHost method here is empty, so page requests through this host have no effect.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void showLoadingPage() {

    }

    @Override
    public void hideLoadingPage() {

    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void enablePullToRefresh(boolean enable) {

    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void enableOnResumeOnPause(boolean takeOver) {

    }

    @Override
    public void enableOnBackPressed(boolean takeOver) {

    }

    @Override
    public void close() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void enableReloadWhenLogin(boolean takeOver) {

    }

    /**
     * The back event is never consumed, so the caller always handles it.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

}
