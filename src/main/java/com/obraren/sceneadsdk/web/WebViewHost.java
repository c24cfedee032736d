package com.obraren.sceneadsdk.web;

import android.app.Activity;

/**
 * 功能描述: WebView 宿主需要实现的页面控制接口
 */
public interface WebViewHost {

    /**
     * 显示页面的loading
     */
    void showLoadingPage();

    /**
     * 隐藏页面的loading
     */
    void hideLoadingPage();

    /**
     * 显示加载框
     */
    void showLoadingDialog();

    /**
     * 隐藏加载框
     */
    void hideLoadingDialog();

    /**
     * 是否开启下拉刷新
     */
    void enablePullToRefresh(boolean canPullRefresh);

    /**
     * 下拉刷新
     */
    void pullToRefresh();

    /**
     * 刷新完成
     */
    void onRefreshComplete();

    /**
     * 激活页面onResume/onPause
     */
    void enableOnResumeOnPause(boolean callback);

    /**
     * 是否消费返回事件
     */
    void enableOnBackPressed(boolean takeOverBackPressed);

    /**
     * 关闭页面
     */
    void close();

    /**
     * 重新加载页面
     */
    void reload();

    /**
     * 设置登录返回重新加载页面
     */
    void enableReloadWhenLogin(boolean reload);

    /**
     * 返回activity
     */
    Activity getActivity();
}
