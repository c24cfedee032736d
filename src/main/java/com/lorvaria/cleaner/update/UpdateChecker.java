/*
 * Builds the update-check request body and queues it on the requestQueue from BaseNetModel. The
 * answer arrives later through the listener as an UpdateBean, and the call itself returns at once.
 */
package com.lorvaria.cleaner.update;

import android.content.Context;

import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.bean.UpdateBean;
import com.lorvaria.cleaner.net.ApiRequestHelper;
import com.lorvaria.cleaner.net.BaseNetModel;
import com.lorvaria.cleaner.net.CommonJsonRequest;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cleaner service for the published APK.
 */
public class UpdateChecker extends BaseNetModel {
    private static final String checkUpdatePath = "tool-cleaner-service/api/checkUpdate";

    public UpdateChecker(Context context) {
        super(context);
    }

    public void checkUpdate(NetworkHandleListener<UpdateBean> listener) {
        // The body is {"data": {"versionCode": ..., "deviceId": ...}}; versionCode is 0 if the
        // package is not found, and deviceId is whatever DeviceUtils.getImei settles on.
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            data.put("versionCode", AppInfoUtils.getVersionCode(context, context.getPackageName()));
            data.put("deviceId", DeviceUtils.getImei(context));
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestQueue.add(new CommonJsonRequest(ApiRequestHelper.getBaseUrl() + checkUpdatePath, params, listener));
    }
}
