/*
 * Contract for one link in the launch chain: doLaunch reports whether the JSON request was
 * consumed, and the next-handler accessors build the links that unconsumed requests follow.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;

public interface LaunchHandler {

    /**
     * 处理拉起参数
     *
     * @param context
     * @param launchInfo 拉起参数(JSON)
     * @return 是否已处理
     */
    boolean doLaunch(Context context, String launchInfo);

    /**
     * 设置下一个处理者(处理者可能为null)
     *
     * @param handler 处理者
     */
    void setNextLaunchHandle(LaunchHandler handler);

    /**
     * 得到下一个处理者
     * 如果下一个Handler为null的话则表明后面没有处理者
     *
     * @return 处理者
     */
    LaunchHandler getNextLaunchHandle();
}
