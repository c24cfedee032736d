/*
 * Builds string URIs in two custom schemes from a package name or a file path; a null input gives
 * null rather than a URI containing the text "null".
 */
package com.lorvaria.cleaner.image;

import android.net.Uri;

/**
 * Image URIs for the icons of installed apps and of .apk files, which {@link IconImageDownloader}
 * turns into images for Universal-Image-Loader.
 */
public class ImageUriUtils {
    public static final String SCHEME_APP_ICON = "appicon";
    public static final String SCHEME_APK_ICON = "apkicon";

    public static String getAppIconUri(String packageName) {
        return packageName == null ? null : SCHEME_APP_ICON + "://" + packageName;
    }

    public static String getApkIconUri(String apkPath) {
        // Uri.encode also escapes the path's slashes, so the whole path sits as one part after the
        // scheme's "//".
        return apkPath == null ? null : SCHEME_APK_ICON + "://" + Uri.encode(apkPath);
    }
}
