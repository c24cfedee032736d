/*
 * Web view client for the platform WebView that drives H5GameActivity's loading state. A page
 * start clears the native-ad flag, sets the view status and starts a LoadTimer. A page finish
 * reports the time, marks the page loaded and resumes the progress animation if loading is not yet
 * complete. lastGameId holds the game whose page last finished, so starts and timings are reported
 * once per game rather than on every reload. Errors are passed on to WebReporter.
 */
package com.cmcm.cmgame.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.NetworkUtil;

/**
 * The page client of the system web view: does what GameWebViewClient does for the X5 one
 * (page started and loaded, errors), so the plain path also hears that the page loaded.
 */
public class SystemGameWebViewClient extends WebViewClient {
    /**
     * Page whose state this client reads and changes.
     */
    private final H5GameActivity activity;
    private final LoadTimer loadTimer = new LoadTimer();
    /**
     * Set only at the end of onPageFinished.
     */
    private String lastGameId;

    public SystemGameWebViewClient(H5GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // When the activity no longer has its view, nothing is updated.
        if (activity.getWebView() == null) {
            return;
        }
        activity.setNativeAdShown(false);
        activity.getWebView().setStatus(4);
        loadTimer.setStartTime(System.currentTimeMillis());
        // Reported only once the activity has set its state, and only for a game other than the
        // one that last finished.
        if (activity.isHaveSetState() && !TextUtils.equals(lastGameId, activity.getGameId())) {
            WebReporter.reportPageStarted(activity.getGameName(), url, activity.isX5WebView());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.getWebView() == null) {
            return;
        }
        String h5Version = activity.getH5GameVersion() != null ? activity.getH5GameVersion() : "";
        // Example: finishing game A and then reloading A reports the time once; a later finish of
        // game B reports again.
        if (!TextUtils.equals(lastGameId, activity.getGameId())) {
            loadTimer.report(activity.getGameName(), h5Version, "pagefinish", activity.isX5WebView());
        }
        // Set first, so checkLoadComplete already counts this page as loaded.
        activity.setPageLoaded(true);
        if (!activity.checkLoadComplete()) {
            activity.resumeProgressAnimation();
        }
        Log.i("gamesdk_WebViewClient", "onPageFinished url " + url);
        // Updated last, so the comparisons above use the previous game.
        lastGameId = activity.getGameId();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The refresh notice replaces the page only when the device has no network; the error is
        // reported in every case.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            activity.setRefreshNotifyVisible(true);
            activity.getRefreshNotifyView().setRefreshText(R.string.cmgame_sdk_net_error_text);
            activity.getRefreshNotifyView().setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
        }
        // String.valueOf turns a null description into "null" rather than failing.
        WebReporter.reportError(request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()),
                activity.getGameName(), activity.isX5WebView());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // the default implementation cancels the load
        super.onReceivedSslError(view, handler, error);
        // Reported after the default handling, with the SSL primary error as the code.
        WebReporter.reportError(error.getUrl(), error.getPrimaryError(), "ssl", activity.getGameName(), activity.isX5WebView());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Sends the HTTP status code, such as 404, with the request URL.
        WebReporter.reportHttpError(request.getUrl().toString(), errorResponse.getStatusCode(),
                activity.getGameName(), activity.isX5WebView());
    }
}
