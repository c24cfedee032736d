/*
 * A WebView that turns scroll changes into deltas for one callback and installs the SDK's
 * JavaScript bridge object under a fixed name.
 */
package com.obraren.sceneadsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports scrolling and registers the SDK's JavaScript bridge under one name.
 */
public class ObservableWebView extends WebView {

    /** The name the pages reach the bridge under: window.sceneAdSDK. */
    public static final String JS_INTERFACE_NAME = "sceneAdSDK";

    /**
     * There is one listener: a new one replaces the old, and null stops the reports.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setJavascriptInterface(Object javascriptInterface) {
        // Removing first means passing null detaches the bridge altogether, and a new object
        // always takes the name's place.
        removeJavascriptInterface(JS_INTERFACE_NAME);
        if (javascriptInterface != null) {
            addJavascriptInterface(javascriptInterface, JS_INTERFACE_NAME);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Reports deltas, not positions: scrolling from y 100 to 140 gives dy 40, and
            // scrolling back up gives -40.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);
    }
}
