/*
 * Resolves one device id per process and caches it in a static field; the method is synchronized
 * so that concurrent first calls cannot create two different ids.
 */
package com.obraren.sceneadsdk.util.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static String sDeviceId;

    /** ANDROID_ID, or else an id made once and kept in the SDK's preferences. */
    public static synchronized String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when ANDROID_ID is empty or reading it threw.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("scenesdk_device", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without dashes, 32 hex characters, saved with apply so the disk
                // write happens in the background.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).apply();
            }
        }
        sDeviceId = id;
        return id;
    }
}
