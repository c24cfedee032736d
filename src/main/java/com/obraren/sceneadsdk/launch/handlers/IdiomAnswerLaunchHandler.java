/*
 * Hands type "idiom_answer" requests to LaunchUtils.startIdiomAnswer with the caller's context; no
 * param fields are read, and non-matching or unparsable input returns false so the chain
 * continues.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.util.LaunchUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

/**
 * 答题入口
 *
 */
@SceneSdkDoLaunch
public class IdiomAnswerLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            // The comparison is exact and case-sensitive, so "Idiom_Answer" does not match.
            if (!TextUtils.isEmpty(type) && type.equals("idiom_answer")) {
                LaunchUtils.startIdiomAnswer(context);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
