/*
 * Static entry points of the reader feature, all forwarding to one ReaderLauncher shared for the
 * life of the process. initNovel should come first; it takes the WeChat app id from the scene
 * SDK's params. The three open calls are posted to the main looper, so they run later and in
 * posting order. The colour, user id, header and share calls run directly on the caller's thread.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenneLin.utils.ReaderLauncher;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;

/**
 * The reader SDK's static facade over its one ReaderLauncher. The opening calls run on the main thread (the
 * scene SDK's novel launch calls them from a worker thread; the reader starts screens and shows toasts).
 */
public class YmConfig {
    /**
     * Created with the class, so every static call shares this launcher's settings and state.
     */
    private static final ReaderLauncher launcher = new ReaderLauncher();

    /** Initialises the reader with the novel app key as its product id; the WeChat app id comes from the SDK params. */
    public static void initNovel(Context context, String appKey) {
        SdkParams params = SdkManager.getParams();
        // The host's package name is passed next to the key. When the SDK has no params yet, the
        // WeChat app id is passed as null.
        launcher.init(context, appKey, context.getApplicationContext().getPackageName(),
                params != null ? params.getWxAppId() : null);
    }

    public static void openReader() {
        // Posting returns at once, so the reader opens on a later main-loop turn, even when this
        // is called from the main thread.
        onMain(new Runnable() {
            @Override
            public void run() {
                launcher.openReader();
            }
        });
    }

    public static void openReader(final String url) {
        onMain(new Runnable() {
            @Override
            public void run() {
                launcher.openReader(url);
            }
        });
    }

    public static void openBookShelf() {
        onMain(new Runnable() {
            @Override
            public void run() {
                launcher.openBookShelf();
            }
        });
    }

    public static void setTitleBarColors(int bgColor, int textColor) {
        launcher.setTitleBarColors(bgColor, textColor);
    }

    public static int getTitleBarBgColor() {
        return launcher.getTitleBarBgColor();
    }

    public static int getTitleBarTextColor() {
        return launcher.getTitleBarTextColor();
    }

    public static int getWebViewProgressColor() {
        return launcher.getWebViewProgressColor();
    }

    public static void setOutUserId(String userId) {
        launcher.setOutUserId(userId);
    }

    public static String getOutUserId() {
        return launcher.getOutUserId();
    }

    public static void setWebViewProgressColor(int color) {
        launcher.setWebViewProgressColor(color);
    }

    /** A host view shown above the reader's title bar. */
    public static void setCustomReadHeader(View header) {
        launcher.setCustomReadHeader(header);
    }

    public static View getCustomReadHeader() {
        return launcher.getCustomReadHeader();
    }

    /** Called back by the WeChat entry activity after a successful share: sends the pending share report. */
    public static void onWxShareSuccess() {
        launcher.onWxShareSuccess();
    }

    private static void onMain(Runnable r) {
        // Each call makes its own Handler bound to the main looper. No reference to the posted
        // runnable is kept, so it cannot be removed once posted.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
