/*
 * Helpers for the scene SDK tests that read what a Robolectric WebView was told to do. They fetch
 * the page it was asked to load, wait for a JavaScript callback to be evaluated, and parse that
 * callback's string argument as JSON.
 */
package com.obraren.sceneadsdk;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the scene SDK tests: page fetches through the stand-in and waits for the bridge's answers. */
public final class SceneTestSupport {

    private SceneTestSupport() {
    }

    /** GETs the page the WebView was asked to load, with the headers it was given (the proxy leads to the stand-in). */
    public static String fetchLoadedPage(WebView webView) throws Exception {
        ShadowWebView sw = shadowOf(webView);
        // Requests the last loaded URL and copies any extra headers onto it, so the request
        // matches what the WebView was given.
        HttpURLConnection conn = (HttpURLConnection) new URL(sw.getLastLoadedUrl()).openConnection();
        if (sw.getLastAdditionalHttpHeaders() != null) {
            sw.getLastAdditionalHttpHeaders().forEach(conn::setRequestProperty);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Idles the main looper until the page's callback fn(...) has been run in the WebView (at most 10 s). */
    public static String awaitJs(WebView webView, String fn) throws InterruptedException {
        ShadowWebView sw = shadowOf(webView);
        // 200 tries 50 ms apart bound the wait to about 10 s. Only the latest evaluated script is
        // looked at, so a matching call followed by another evaluation before the next check is
        // missed.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = sw.getLastEvaluatedJavascript();
            // The "(" keeps a callback whose name merely begins with fn from matching.
            if (js != null && js.startsWith(fn + "(")) {
                return js;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + fn + "() call, last: " + sw.getLastEvaluatedJavascript());
    }

    /** The string argument of fn("...") as JSON. */
    public static org.json.JSONObject callbackArg(String js) throws Exception {
        // Takes the text between the first '(' and the last ')'. Wrapping it in brackets lets
        // JSONArray undo the string escapes before the inner text is parsed as an object; e.g.
        // cb("{}") gives the string {} and an empty object.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new org.json.JSONObject(new org.json.JSONArray("[" + quoted + "]").getString(0));
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
