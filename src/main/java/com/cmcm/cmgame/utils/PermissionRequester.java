/*
 * Forwards a permission list to ActivityCompat.requestPermissions under the fixed REQUEST_CODE; a
 * non-Activity context or a null or empty list does nothing.
 */
package com.cmcm.cmgame.utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Requests runtime permissions from an activity.
 */
public class PermissionRequester {
    /**
     * Identifies these requests when the activity receives permission results.
     */
    public static final int REQUEST_CODE = 0x6d;

    public static void request(Context context, List<String> permissions) {
        if (context instanceof Activity && permissions != null && !permissions.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
