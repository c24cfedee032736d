/*
 * Configures and starts the H5-game SDK. init fills a CmGameAppInfo with this app's id, back end,
 * channel and ad ids and passes it to CmGameSdk once per process. startGame calls init before each
 * launch, so callers need no separate setup step. GlideImageLoader loads the pictures the game SDK
 * asks for.
 */
package com.obraren.sceneadsdk.ad.loader.bqgame;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.ImageLoader;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.obraren.sceneadsdk.core.SdkManager;

/**
 * The scene SDK's way into the H5-game SDK (launch type "bqgame"): initialises CmGameSdk once, then starts
 * the game.
 */
public class BqGameHelper {
    private static final String TAG = "BqGameHelper";
    /** The game SDK settings of this app: its app id and the game back end. */
    public static final String GAME_APP_ID = "lorvaria_cleaner";
    public static final String GAME_BASE_URL = "http://gamesdk.cmgame.example/";
    public static final String REWARD_VIDEO_ID = "945123456";
    public static final String BANNER_ID = "945123457";
    public static final String INTERACTION_ID = "945123458";

    /**
     * Set only after CmGameSdk.init returns, so an init that throws is tried again on the next
     * call; the synchronized init guards it.
     */
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        CmGameAppInfo appInfo = new CmGameAppInfo();
        appInfo.setAppId(GAME_APP_ID);
        appInfo.setBaseUrl(GAME_BASE_URL);
        // Channel and debug are read from SdkManager only once. If SdkManager.init hasn't run yet
        // the channel is empty, and later changes to the params never reach the game SDK.
        appInfo.setChannel(SdkManager.getParams() != null ? SdkManager.getParams().getChannel() : "");
        CmGameAppInfo.Config config = new CmGameAppInfo.Config();
        config.setRewardVideoId(REWARD_VIDEO_ID);
        config.setBannerId(BANNER_ID);
        config.setInteractionId(INTERACTION_ID);
        appInfo.setConfig(config);
        // The application context must be an Application instance, which it is in a normal app
        // process.
        CmGameSdk.INSTANCE.init((Application) context.getApplicationContext(), appInfo, new GlideImageLoader(),
                SdkManager.isDebug());
        initialized = true;
    }

    public static void startGame(Context context, String gameId) {
        init(context);
        // Only IllegalStateException is caught and logged; any other exception from startGameById
        // reaches the caller.
        try {
            CmGameSdk.INSTANCE.startGameById(gameId);
        } catch (IllegalStateException e) {
            Log.e(TAG, "game " + gameId + " not started: " + e.getMessage());
        }
    }

    /** The game SDK's pictures through Glide, the app's image library. */
    static class GlideImageLoader implements ImageLoader {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    }
}
