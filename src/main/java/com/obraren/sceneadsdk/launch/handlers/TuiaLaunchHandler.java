/*
 * For type "tuia", starts Tuia content through LaunchUtils.startTuia using the param object's
 * slotId; other types or unparsable input return false.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.util.LaunchUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class TuiaLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("tuia")) {
                JSONObject param = jObj.optJSONObject("param");

                if (param != null) {
                    String slotId = param.optString("slotId");
                    if (!TextUtils.isEmpty(slotId)) {
                        LaunchUtils.startTuia(context, slotId);
                    }
                }

                // The request counts as handled whenever the type matches, even when param or
                // slotId is missing and nothing starts, so no later handler sees it.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
