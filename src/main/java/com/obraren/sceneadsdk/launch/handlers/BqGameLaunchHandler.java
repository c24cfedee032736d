/*
 * Handles launch JSON whose type is "bqgame" by starting a game through BqGameHelper, taking the
 * game id from the optional param object; any other type, or input that fails to parse, returns
 * false so the chain moves on.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.ad.loader.bqgame.BqGameHelper;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class BqGameLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            if (!TextUtils.isEmpty(type) && type.equals("bqgame")) {
                JSONObject param = jObj.optJSONObject("param");
                String gameId = null;
                if (param != null){
                    // gameId stays null when param is absent and becomes an empty string when
                    // param lacks the key.
                    gameId = param.optString("gameId");
                }

                // Starts with the SDK application context rather than the context passed in.
                BqGameHelper.startGame(SdkManager.getApplicationContext(), gameId);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
