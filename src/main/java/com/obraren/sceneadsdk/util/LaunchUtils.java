/*
 * Opens the SDK's sign-in, idiom and tuia pages in the shared web activity, each with a toolbar
 * and a title.
 */
package com.obraren.sceneadsdk.util;

import android.content.Context;
import android.net.Uri;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

public class LaunchUtils {

    /** The sign-in page; start_from tells it where the user came from. */
    public static void startSign(Context context, String startFrom) {
        // A null startFrom becomes an empty value, and Uri.encode escapes the rest, so a value
        // with spaces or ampersands stays a single parameter.
        String url = SceneUrls.SIGN + "?start_from=" + Uri.encode(startFrom != null ? startFrom : "");
        CommonWebViewActivity.start(context, context.getString(R.string.scenesdk_sign_title), url);
    }

    public static void startIdiomAnswer(Context context) {
        CommonWebViewActivity.start(context, context.getString(R.string.scenesdk_idiom_title), SceneUrls.IDIOM);
    }

    /** The tuia page is an ad: the web container on the ad stand-in's page. */
    public static void startTuia(Context context, String slotId) {
        // With an empty title the toolbar shows the page's own title, if the page reports one.
        CommonWebViewActivity.start(context, "", SceneUrls.TUIA + "?slotId=" + Uri.encode(slotId));
    }
}
