/*
 * Finds which of two fixed permissions are not granted and asks for them at most once per install,
 * recording the ask in PrefsUtil under "permissions_asked".
 */
package com.cmcm.cmgame.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the no-TT reward path needs (phone state, storage).
 */
public class PermissionUtil {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Asks once per install for the missing permissions when the first game page opens. */
    public static void initPermissions(Activity activity) {
        if (PrefsUtil.getBoolean("permissions_asked", false)) {
            return;
        }
        List<String> missing = getMissingPermissions(activity);
        if (!missing.isEmpty()) {
            // The flag is written before the request, so declining the dialog still counts as the
            // one ask; when nothing is missing the flag stays unset and the check repeats on the
            // next call.
            PrefsUtil.putBoolean("permissions_asked", true);
            PermissionRequester.request(activity, missing);
        }
    }

    public static List<String> getMissingPermissions(Context context) {
        // Keeps the order of PERMISSIONS; an empty list means every permission is granted.
        List<String> missing = new ArrayList<>();
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }
}
