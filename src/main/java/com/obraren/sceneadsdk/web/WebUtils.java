/*
 * Static helpers for the WebView screens: setupWebView turns on scripts and storage before a load,
 * handleUrlIntercept hands non-web schemes to the system, buildJs and executeJs form and run a
 * page call, and destroyWebView tears the view down. executeJs accepts buildJs output as it is and
 * strips a leading javascript: prefix if one is given.
 */
package com.obraren.sceneadsdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class WebUtils {

    private static final String JS_PREFIX = "javascript:";

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(Context context, WebView webView, boolean debug) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // setWebContentsDebuggingEnabled is static, so debug switches remote debugging for every
        // WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    /**
     * Links the WebView cannot load (other schemes: app links, market, tel ...) go to the system.
     *
     * @return true when the url was taken here
     */
    public static boolean handleUrlIntercept(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // A url without a scheme, or with a scheme the WebView loads itself, stays in the WebView;
        // tel:123, for example, falls through to the intent below.
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                || scheme.equals("file") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Runs a "javascript:..." line in the page, on the WebView's thread. */
    public static void executeJs(final WebView webView, final String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        // evaluateJavascript takes bare script, so javascript:onAdShowSuccess() becomes
        // onAdShowSuccess().
        final String script = js.startsWith(JS_PREFIX) ? js.substring(JS_PREFIX.length()) : js;
        // Posted because evaluateJavascript must run on the WebView's thread, and callers may be
        // on a JavaScript bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /** POSTs the JSON as the request body. */
    public static void postUrl(WebView webView, String url, JSONObject data) {
        if (webView == null || url == null) {
            return;
        }
        // A null data posts the two bytes {} rather than an empty body.
        webView.postUrl(url, (data != null ? data.toString() : "{}").getBytes(StandardCharsets.UTF_8));
    }

    /** "javascript:fn()" with key and value as string arguments: javascript:fn("key","value"). */
    public static String buildJs(String function, String key, String value) {
        String name = function.endsWith("()") ? function.substring(0, function.length() - 2) : function;
        // JSONObject.quote adds the quotes and escapes any quote or backslash inside, so
        // buildJs("fn()", "k", "v") gives fn("k","v") with no javascript: prefix.
        return name + "(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ")";
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Removed from its parent first, since a WebView should be detached from the view tree
        // before destroy is called.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
