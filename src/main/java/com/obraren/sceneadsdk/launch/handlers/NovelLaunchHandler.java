/*
 * Opens the novel reader for type "novel", but only when SDK params exist and carry a non-empty
 * novel app key. The work runs as a ThreadUtils task: the reader library is initialised once, the
 * title bar colours and the SDK user id are applied, and then the reader opens.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fenneLin.views.YmConfig;
import com.obraren.sceneadsdk.core.SdkParams;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.thread.ThreadUtils;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class NovelLaunchHandler extends AbstractLaunchHandler {

    /**
     * Shared by all instances; set only after an init call with a non-empty key, so an empty key
     * leaves it false and init is tried again next time.
     */
    private static boolean sNovelInitialized = false;

    @Override
    public boolean doLaunchSelf(final Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");
            final SdkParams config = SdkManager.getParams();
            if (!TextUtils.isEmpty(type) && type.equals("novel") && config != null && !TextUtils.isEmpty(config.getNovelAppKey())) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        initNovelReader(context, config);
                        YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);
                        String userId = SdkManager.getUserId();
                        YmConfig.setOutUserId(userId);
                        YmConfig.openReader();
                    }
                });
                // Returns true as soon as the task is queued, before the reader has opened, so the
                // chain stops even if the task later fails.
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initNovelReader(Context context, SdkParams config){
        if (sNovelInitialized) return;
        String novelKey = config.getNovelAppKey();
        if (!TextUtils.isEmpty(novelKey)) {
            YmConfig.initNovel(context, novelKey);
            sNovelInitialized = true;
        }
    }

}
