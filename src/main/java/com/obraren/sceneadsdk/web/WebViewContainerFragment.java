/*
 * Fragment whose root view is a SceneSdkWebView. It registers itself as that view's host, then
 * loads the URL named in its arguments, and forwards its lifecycle and every host call to the
 * view. The view is destroyed in onDestroyView.
 */
package com.obraren.sceneadsdk.web;

import android.os.Bundle;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.BaseFragment;

/**
 * webview 的 Fragment 容器
 */
public class WebViewContainerFragment extends BaseFragment implements WebViewHost {

    protected SceneSdkWebView mWebView;

    /**
     * Only the URL is set; withHead is absent, so initViews loads with heads.
     */
    protected static Bundle urlArguments(String url) {
        Bundle args = new Bundle();
        args.putString(WebConstants.ParamKeys.htmlUrlKey, url);
        return args;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scenesdk_web_view;
    }

    @Override
    protected void initViews() {
        // The layout's root must be a SceneSdkWebView. The interface is set up before loading
        // because loadUrl loads nothing without it.
        mWebView = (SceneSdkWebView) mRootView;
        mWebView.initWebViewInterface(this);
        Bundle args = getArguments();
        // With no arguments, nothing is loaded.
        if (args != null) {
            mWebView.loadWebUrl(args.getString(WebConstants.ParamKeys.htmlUrlKey), args.getBoolean(WebConstants.ParamKeys.withHeadKey, true));
        }
    }

    public SceneSdkWebView getSceneSdkWebView() {
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Called before super; mWebView stays non-null, but its internal views are released.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void showLoadingPage() {
        mWebView.showLoadingPage();
    }

    @Override
    public void hideLoadingPage() {
        mWebView.hideLoadingPage();
    }

    @Override
    public void showLoadingDialog() {
        mWebView.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        mWebView.hideLoadingDialog();
    }

    @Override
    public void enablePullToRefresh(boolean enable) {
        mWebView.enablePullToRefresh(enable);
    }

    @Override
    public void pullToRefresh() {
        mWebView.pullToRefresh();
    }

    @Override
    public void onRefreshComplete() {
        mWebView.onRefreshComplete();
    }

    @Override
    public void enableOnResumeOnPause(boolean callback) {
        mWebView.enableOnResumeOnPause(callback);
    }

    @Override
    public void enableOnBackPressed(boolean takeOver) {
        mWebView.enableOnBackPressed(takeOver);
    }

    @Override
    public void close() {
        mWebView.close();
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void enableReloadWhenLogin(boolean reload) {
        mWebView.enableReloadWhenLogin(reload);
    }

    @Override
    public boolean handleBackPress() {
        // True only when the view has taken over back presses; the page is then sent
        // onBackPressed().
        return mWebView != null && mWebView.onBackPress();
    }

}
