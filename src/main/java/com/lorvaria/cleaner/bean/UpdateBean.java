/*
 * A read-only holder of the update answer, split into a new-user flag and a nested config with the
 * APK details.
 */
package com.lorvaria.cleaner.bean;

import java.io.Serializable;

/**
 * Answer of tool-cleaner-service/api/checkUpdate: whether the service counts this device as a new
 * user, and the published APK (version code and name, download URL, what is new).
 */
public class UpdateBean {

    private boolean isNewUser;
    private UpdateConfig updateConfig;

    public boolean isIsNewUser() {
        return isNewUser;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    /**
     * Serializable, unlike the outer UpdateBean, so the config alone can be put in a Bundle or an
     * Intent extra.
     */
    public static class UpdateConfig implements Serializable {
        /**
         * An int, so it can be compared numerically with the installed app's version code, while
         * the name is only for display.
         */
        private int apkVersionCode;
        private String apkVersionName;
        private String apkUrl;
        private String updateText;

        public int getApkVersionCode() {
            return apkVersionCode;
        }

        public String getApkVersionName() {
            return apkVersionName;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public String getUpdateText() {
            return updateText;
        }
    }
}
