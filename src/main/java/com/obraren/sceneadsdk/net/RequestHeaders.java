/*
 * Builds the ad header JSON that the web bridge adds to its back-end requests, from the device id,
 * OS and build fields, screen pixels, connectivity and package name. A failure part way is only
 * printed: the keys put before it stay, and the object is still returned, never null.
 */
package com.obraren.sceneadsdk.net;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obraren.sceneadsdk.util.device.DeviceUtils;
import com.obraren.sceneadsdk.util.network.NetworkHelper;

import org.json.JSONObject;

public class RequestHeaders {

    /** The ad header: device, screen and network of this phone. */
    public static JSONObject getAdHead(Context context) {
        JSONObject head = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            head.put("deviceId", DeviceUtils.getDeviceId(context));
            head.put("os", "android");
            head.put("osVersion", Build.VERSION.RELEASE);
            head.put("model", Build.MODEL);
            head.put("brand", Build.BRAND);
            head.put("screenWidth", dm.widthPixels);
            head.put("screenHeight", dm.heightPixels);
            // Sent as 1 or 0, not as a boolean.
            head.put("network", NetworkHelper.isNetworkAvailable(context) ? 1 : 0);
            head.put("pkg", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }
}
