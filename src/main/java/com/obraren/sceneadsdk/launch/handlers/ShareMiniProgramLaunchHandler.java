/*
 * Handles type "share_miniprogram" by passing sourceId, path, imgUrl, title and isRelease from the
 * param object to MiniProgramUtils.launchWithShare.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;
import com.obraren.sceneadsdk.miniprogram.MiniProgramUtils;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class ShareMiniProgramLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);
            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("share_miniprogram")) {
                JSONObject param = jObj.optJSONObject("param");
                // Absent string keys arrive as empty strings and isRelease defaults to true, so
                // {"param":{"title":"t"}} shares with an empty sourceId, path and imgUrl in
                // release mode.
                MiniProgramUtils.launchWithShare(context,
                        param.optString("sourceId"),
                        param.optString("path"),
                        param.optString("imgUrl"),
                        param.optString("title"),
                        param.optBoolean("isRelease", true)
                );
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
