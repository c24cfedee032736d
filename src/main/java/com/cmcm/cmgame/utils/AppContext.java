/*
 * Process-wide static fields that other SDK classes read directly, such as ReportManager reading
 * baseUrl and userListener and ImageLoader reading imageLoader. Nothing here sets or checks them,
 * so until set they are null, or false for debug, with adEnabled the only field starting as true.
 */
package com.cmcm.cmgame.utils;

import android.app.Application;
import android.content.Context;

import com.cmcm.cmgame.AppCallBack;
import com.cmcm.cmgame.GameStateListener;
import com.cmcm.cmgame.ImageLoader;
import com.cmcm.cmgame.UserListener;

/**
 * The SDK's global state, filled by CmGameSdk.init and its setters.
 */
public class AppContext {
    public static String appId;
    /**
     * Read by ReportManager.post on every request; while it is null or empty nothing is posted.
     */
    public static String baseUrl;
    public static Context context;
    public static boolean debug;
    public static String appKey;
    public static Application application;
    /**
     * The host's loader type from com.cmcm.cmgame, not the image package's static ImageLoader of
     * the same simple name.
     */
    public static ImageLoader imageLoader;
    public static AppCallBack appCallBack;
    public static GameStateListener gameStateListener;
    public static UserListener userListener;
    /** Cross-promotion (the exit dialog's game suggestions) is on unless the host turns it off. */
    public static boolean adEnabled = true;

    public static Context getContext() {
        return context;
    }

    /** The host's event callback is the AppCallBack set through CmGameSdk.setAppCallBack. */
    public static AppCallBack getEventListener() {
        return appCallBack;
    }

    public static GameStateListener getGameStateListener() {
        return gameStateListener;
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }
}
