/*
 * Implements WebViewWrapper over the Tencent X5 WebView, mirroring the system wrapper call for
 * call. bindActivity must precede loadUrl so the settings, GameWebViewClient and both bridges
 * exist before the page loads; destroy removes the bridges before destroying the view.
 */
package com.cmcm.cmgame.utils;

import android.annotation.SuppressLint;
import android.view.View;

import com.cmcm.cmgame.activity.GameJs;
import com.cmcm.cmgame.activity.GameWebViewClient;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.RewardVideoJs;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewWrapper extends WebViewWrapper {
    private final WebView webView;

    public X5WebViewWrapper(WebView webView) {
        this.webView = webView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void bindActivity(H5GameActivity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Unlike the system wrapper, no autoplay setting is changed here and the client is
        // GameWebViewClient.
        webView.setWebViewClient(new GameWebViewClient(activity));
        webView.addJavascriptInterface(new GameJs(activity).new GameJsInterface(), GAME_JS_NAME);
        webView.addJavascriptInterface(new RewardVideoJs(activity).new RewardVideoJsInterface(), REWARD_JS_NAME);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void restore() {
        // Resumes the view without resumeTimers.
        webView.onResume();
    }

    @Override
    public void onResume() {
        webView.onResume();
        // Timers are resumed here because pauseTimers stops them apart from onPause.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void destroy() {
        webView.removeJavascriptInterface(GAME_JS_NAME);
        webView.removeJavascriptInterface(REWARD_JS_NAME);
        webView.destroy();
    }

    @Override
    public void evaluateJs(String js) {
        webView.evaluateJavascript(js, null);
    }

    @Override
    public boolean isLoaded() {
        // Returns true only when the X5 extension object exists, which the base contract reads as
        // the X5 core being loaded.
        return webView.getX5WebViewExtension() != null;
    }
}
