/*
 * Holds the SDK's process-wide state in static fields. init stores the application context and
 * params, and every other method reads them. Before init the getters return null or defaults,
 * getPhead leaves out the device and app fields, and the dialog methods do nothing. setToken posts
 * a login event when the token changes, and getPhead builds the public header from Build, the
 * package info, the params and the token.
 */
package com.obraren.sceneadsdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.WinningDialog.GeneralWinningDialog;
import com.obraren.sceneadsdk.event.EventBusUtils;
import com.obraren.sceneadsdk.qzxSignInDialog.data.QzxSignInDialogBean;
import com.obraren.sceneadsdk.signInDialog.SignInDialog;
import com.obraren.sceneadsdk.util.activity.ActivityUtils;
import com.obraren.sceneadsdk.util.device.DeviceUtils;
import com.obraren.sceneadsdk.web.message.WebMessage;
import com.obraren.sceneadsdk.web.message.WebMessageEvent;

import org.json.JSONObject;

/**
 * The scene SDK manager: application context, parameters, token, public header (phead) and the SDK's dialogs.
 * core.SceneSdkManager and config.SceneSdkManager are other names of it and delegate here.
 */
public final class SdkManager {

    public static final String SDK_VERSION = "1.0.0";
    private static final String PREFS = "scenesdk_manager";

    private static Context sContext;
    private static SdkParams sParams;
    private static String sToken;

    private SdkManager() {
    }

    public static synchronized void init(Context context, SdkParams params) {
        // The application context is stored, not the caller's context, so an activity passed in
        // here isn't held.
        sContext = context.getApplicationContext();
        // A null params becomes a default SdkParams, so after init getParams never returns null.
        // Calling init again replaces both fields.
        sParams = params != null ? params : new SdkParams();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static SdkParams getParams() {
        return sParams;
    }

    public static boolean isDebug() {
        return sParams != null && sParams.isDebug();
    }

    /** The user id given in the params, else this device's id. */
    public static String getUserId() {
        // An empty user id counts as none: with userId "" the device id is returned.
        if (sParams != null && !TextUtils.isEmpty(sParams.getUserId())) {
            return sParams.getUserId();
        }
        return sContext != null ? DeviceUtils.getDeviceId(sContext) : null;
    }

    /** A changed token means a login: pages that asked for it reload (WebMessageEvent.WHAT_LOGIN). */
    public static void setToken(String token) {
        // TextUtils.equals handles nulls. Going from null to "abc" posts one login event, "abc"
        // again posts none, and "abc" to "" or null clears the token without an event.
        boolean changed = !TextUtils.equals(sToken, token);
        sToken = token;
        if (changed && !TextUtils.isEmpty(token)) {
            EventBusUtils.post(new WebMessageEvent(WebMessageEvent.WHAT_LOGIN, new WebMessage("token", token)));
        }
    }

    public static String getToken() {
        return sToken;
    }

    /** The public header sent with each page and request of the SDK: device, app, user and token. */
    public static JSONObject getPhead() {
        JSONObject phead = new JSONObject();
        try {
            phead.put("platform", "android");
            phead.put("sdkVersion", SDK_VERSION);
            phead.put("osVersion", Build.VERSION.RELEASE);
            phead.put("sysVersion", Build.VERSION.SDK_INT);
            phead.put("phoneType", Build.MODEL);
            phead.put("brand", Build.BRAND);
            // A missing token is sent as an empty string, so the key is always present.
            phead.put("token", sToken != null ? sToken : "");
            if (sContext != null) {
                phead.put("deviceId", DeviceUtils.getDeviceId(sContext));
                phead.put("userId", getUserId());
                phead.put("prdId", sContext.getPackageName());
                // getPackageInfo can throw, and the catch below then ends the whole block.
                // deviceId, userId and prdId stay in the header, but appVersion, appVersionCode
                // and channel are left out.
                PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
                phead.put("appVersion", info.versionName);
                phead.put("appVersionCode", info.versionCode);
            }
            // Without a channel the key is omitted rather than sent empty.
            if (sParams != null && sParams.getChannel() != null) {
                phead.put("channel", sParams.getChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phead;
    }

    /** The first-time reward dialog: shown once per install. */
    public static void showJddFirstDialog() {
        if (sContext == null) {
            return;
        }
        SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getBoolean("jdd_first_dialog_shown", false)) {
            return;
        }
        // The flag is written before the dialog starts, so the dialog is not offered again even if
        // starting it fails.
        sp.edit().putBoolean("jdd_first_dialog_shown", true).apply();
        JSONObject config = new JSONObject();
        try {
            config.put("title", sContext.getString(R.string.scenesdk_jdd_first_title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(sContext, GeneralWinningDialog.class);
        // The configString extra here carries only a title.
        intent.putExtra("configString", config.toString());
        ActivityUtils.start(sContext, intent);
    }

    public static void showQzxSignInDialog(QzxSignInDialogBean bean) {
        if (sContext == null || bean == null) {
            return;
        }
        Intent intent = new Intent(sContext, SignInDialog.class);
        // The bean is serialised with fastjson and passed as the configString extra.
        intent.putExtra("configString", JSON.toJSONString(bean));
        ActivityUtils.start(sContext, intent);
    }
}
