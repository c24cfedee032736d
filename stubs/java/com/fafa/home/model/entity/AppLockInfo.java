// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement with the members the cleaner calls. One launchable app and its lock state.
package com.fafa.home.model.entity;

public class AppLockInfo {
    private final String packageName;
    private final String appName;
    private boolean locked;

    public AppLockInfo(String packageName, String appName, boolean locked) {
        this.packageName = packageName;
        this.appName = appName;
        this.locked = locked;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
