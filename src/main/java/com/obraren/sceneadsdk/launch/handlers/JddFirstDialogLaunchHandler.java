/*
 * For type "jddFirstDialog", asks SdkManager to show its dialog and reports the request handled;
 * the context and any param object are unused here, and other types or invalid JSON return false.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class JddFirstDialogLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("jddFirstDialog")) {
                SdkManager.showJddFirstDialog();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
