/*
 * Opens the Tuia activity page in CommonWebViewActivity for type "tuia_activity_page". It needs a
 * slotId from param and a Tuia app key from SDK params, formats them with the device id into the
 * page address, and starts the web view without a header and with page-back control on.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.util.device.DeviceUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

import org.json.JSONObject;

/**
 * 推啊 hd 页面
 *
 */
@SceneSdkDoLaunch
public class TuiaActivityPageLaunchHandler extends AbstractLaunchHandler {

    /**
     * The three %s placeholders take the first three format arguments, in order.
     */
    private static final String ACTIVITY_URL_TEMPLATE = "https://engine.seefarger.com/index/activity?appKey=%s&adslotId=%s&userId=%s";

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("tuia_activity_page")) {
                JSONObject param = jObj.optJSONObject("param");

                if (param != null) {
                    String slotId = param.optString("slotId");
                    if (TextUtils.isEmpty(slotId)) {
                        // The thrown exception is caught below, so an empty slotId gives false and
                        // the chain tries the next handler instead of opening a page.
                        throw new RuntimeException("slotId 不能为空");
                    }

                    String appKey = SdkManager.getParams().getTuiaAppKey();

                    // As with slotId, a missing key ends in false through the catch.
                    if (TextUtils.isEmpty(appKey)) {
                        throw new RuntimeException("推啊 AppKey 没有设置");
                    }

                    String userId = DeviceUtils.getDeviceId(context);

                    String requestUrl = String.format(ACTIVITY_URL_TEMPLATE, appKey, slotId, DeviceUtils.getDeviceId(context), userId);

                    Intent intent = new Intent();
                    intent.setClass(context, CommonWebViewActivity.class);
                    intent.putExtra("htmlUrl", requestUrl);
                    intent.putExtra("withHead", false);
                    intent.putExtra("controlPageBack", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Started directly on the context, so the new-task flag set above is what
                    // allows a non-Activity context.
                    context.startActivity(intent);
                }

                // A matched type with no param object still returns true, ending the chain without
                // opening anything.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
