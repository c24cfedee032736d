/*
 * Opens a sign-in dialog activity for type "signInDialog", choosing the dialog class from param's
 * numeric type and passing param's config string as the configString extra.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.util.activity.ActivityUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;
import com.obraren.sceneadsdk.signInDialog.SignInDialog;
import com.obraren.sceneadsdk.zjtxSignInDialog.ZjtxSignInDialog;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class SignInDialogLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("signInDialog")) {
                JSONObject param = jObj.optJSONObject("param");
                // Without param the matched request is declined with false, so later handlers
                // still see it.
                if (param != null) {
                    // Only type 1 selects ZjtxSignInDialog; a missing or non-numeric type reads as
                    // 0 and, like 2, opens SignInDialog. For example, param
                    // {"type":1,"config":"{}"} opens ZjtxSignInDialog with configString "{}".
                    if (param.optInt("type") == 1){
                        Intent intent = new Intent(context, ZjtxSignInDialog.class);
                        intent.putExtra("configString", param.optString("config"));

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityUtils.start(context, intent);

                    }else{
                        Intent intent = new Intent();
                        intent.setClass(context, SignInDialog.class);
                        intent.putExtra("configString", param.optString("config"));

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityUtils.start(context, intent);
                    }



                    // Both branches consume the request once param exists.
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
