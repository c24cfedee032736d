/*
 * A web view that plays the html it is given, with scripts, media autoplay and DOM storage turned
 * on. Its back handling steps back through its own history first and, once none is left, finishes
 * the activity that holds it.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The video-ad page's web view: plays the html it is given; back goes back in it, then closes the page. */
public class VideoWebView extends WebView {
    public VideoWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * With no history left and a context that is not an Activity, the back key does nothing.
     */
    public void onBackPressed() {
        if (canGoBack()) {
            goBack();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
