/*
 * Base of a chain of launch handlers: each one first tries its own doLaunchSelf and, if that
 * declines, hands the same context and JSON string to the next linked handler.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;

public abstract class AbstractLaunchHandler implements LaunchHandler {

    /**
     * 下一个处理者
     */
    protected LaunchHandler nextLaunchHandle;

    @Override
    public boolean doLaunch(Context context, String launchInfo) {
        // A true result here stops the chain, so later handlers never see the request.
        if (doLaunchSelf(context, launchInfo)) {
            return true;
        }

        if (nextLaunchHandle != null) {
            return nextLaunchHandle.doLaunch(context, launchInfo);
        }

        return false;
    }

    public abstract boolean doLaunchSelf(Context context, String launchInfo);

    @Override
    public void setNextLaunchHandle(LaunchHandler launchHandle) {
        this.nextLaunchHandle = launchHandle;
    }

    @Override
    public LaunchHandler getNextLaunchHandle() {
        return nextLaunchHandle;
    }
}
