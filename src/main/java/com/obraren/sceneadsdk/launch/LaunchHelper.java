/*
 * Turns a list of handler classes into a singly linked chain of LaunchHandler instances and keeps
 * it for the life of the process. getChain builds the chain on first use, linking each annotated
 * class after the previous one. launch gives the launch JSON to the chain's head; passing it
 * further along is left to each handler's doLaunch.
 */
package com.obraren.sceneadsdk.launch;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.launch.handlers.BqGameLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.ExchangeLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.ExternalLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.GeneralDialogLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.IdiomAnswerLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.JddFirstDialogLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.LaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.LockerSettingLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.LuckReversalLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.MiniProgramLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.NewsLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.NovelLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.QzxSignInDialogLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.SceneSdkSignLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.ShareMiniProgramLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.SignInDialogLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.TuiaActivityPageLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.TuiaLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.VideoLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.WallLaunchHandler;
import com.obraren.sceneadsdk.launch.handlers.WebViewLaunchHandler;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;

/**
 * The launch chain's one entry: builds the chain from the @SceneSdkDoLaunch handlers (setNextLaunchHandle) and
 * hands a launch JSON {"type": ..., "param": {...}} to it.
 */
public final class LaunchHelper {

    /**
     * The array order is the chain order, head first, so a handler listed earlier sees a launch
     * before the ones after it.
     */
    private static final Class<?>[] HANDLERS = {
            WebViewLaunchHandler.class, TuiaActivityPageLaunchHandler.class, TuiaLaunchHandler.class,
            SceneSdkSignLaunchHandler.class, NewsLaunchHandler.class, VideoLaunchHandler.class,
            ExchangeLaunchHandler.class, WallLaunchHandler.class, LuckReversalLaunchHandler.class,
            LockerSettingLaunchHandler.class, IdiomAnswerLaunchHandler.class, SignInDialogLaunchHandler.class,
            GeneralDialogLaunchHandler.class, JddFirstDialogLaunchHandler.class, QzxSignInDialogLaunchHandler.class,
            MiniProgramLaunchHandler.class, ShareMiniProgramLaunchHandler.class, NovelLaunchHandler.class,
            BqGameLaunchHandler.class, ExternalLaunchHandler.class};

    /**
     * Stays null while no handler could be built, so getChain tries again on every call until one
     * is.
     */
    private static LaunchHandler sChain;

    private LaunchHelper() {
    }

    static synchronized LaunchHandler getChain() {
        if (sChain == null) {
            LaunchHandler head = null;
            LaunchHandler tail = null;
            for (Class<?> cls : HANDLERS) {
                // isAnnotationPresent finds only annotations kept at runtime; a class without one
                // is skipped and never instantiated.
                if (!cls.isAnnotationPresent(SceneSdkDoLaunch.class)) {
                    continue;
                }
                try {
                    // newInstance needs an accessible no-argument constructor. If it throws, that
                    // class is left out and the next one links to the previous tail, so if the
                    // third class fails, the second links straight to the fourth.
                    LaunchHandler handler = (LaunchHandler) cls.newInstance();
                    if (head == null) {
                        head = handler;
                    } else {
                        tail.setNextLaunchHandle(handler);
                    }
                    tail = handler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sChain = head;
        }
        return sChain;
    }

    /**
     * @return whether a handler took the launch
     */
    public static boolean launch(Context context, String launchInfo) {
        // A null context or an empty launch string is refused before the chain is built.
        if (context == null || TextUtils.isEmpty(launchInfo)) {
            return false;
        }
        LaunchHandler chain = getChain();
        // Returns false when no chain could be built.
        return chain != null && chain.doLaunch(context, launchInfo);
    }
}
