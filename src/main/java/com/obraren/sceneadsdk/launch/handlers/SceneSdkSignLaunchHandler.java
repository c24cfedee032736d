/*
 * Starts the SDK sign-in flow through LaunchUtils.startSign for type "scenesdk_sign", forwarding
 * an optional start_from value from param.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.util.LaunchUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class SceneSdkSignLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("scenesdk_sign")) {

                JSONObject param = jObj.optJSONObject("param");

                // startFrom is null when param is missing and an empty string when param exists
                // without start_from; both cases still launch and return true.
                String startFrom = null;
                if (param != null) {
                    startFrom = param.optString("start_from");
                }

                LaunchUtils.startSign(context, startFrom);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
