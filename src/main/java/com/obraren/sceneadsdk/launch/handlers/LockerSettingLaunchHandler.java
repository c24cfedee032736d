/*
 * Opens LockScreenSettingsActivity when the launch JSON type is "lockerSetting", starting it
 * through ActivityUtils with a new-task flag; any other type, or a string that fails to parse,
 * returns false so the next handler gets it.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.lockscreen.LockScreenSettingsActivity;
import com.obraren.sceneadsdk.util.activity.ActivityUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class LockerSettingLaunchHandler extends AbstractLaunchHandler {


    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);
            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("lockerSetting")) {
                Intent intent = new Intent();
                // No extras are added; the activity receives only the class target and the flag.
                intent.setClass(context, LockScreenSettingsActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.start(context, intent);

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
