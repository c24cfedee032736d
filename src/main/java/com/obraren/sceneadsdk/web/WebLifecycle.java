package com.obraren.sceneadsdk.web;

/**
 * 功能描述: 页面生命周期回调接口
 */
public interface WebLifecycle{

    /**
     * 当Activity/fragment 触发 onResume 时调用
     */
    void onResume();

    /**
     * 当Activity/fragment 触发 onPause 时调用
     */
    void onPause();

    /**
     * 当处理返回事件时调用
     * @return  true 表示消费了该事件
     */
    boolean onBackPress();
}
