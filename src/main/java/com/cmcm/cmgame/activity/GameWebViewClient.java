/*
 * Follows page loading in the game WebView for the owning H5GameActivity, updating its loading UI
 * and sending reports through WebReporter. onPageStarted clears the activity's native-ad flag,
 * sets the web view status and restarts a LoadTimer. onPageFinished reports the time since that
 * start, marks the page loaded and stores the game id in lastGameId. The stored id suppresses the
 * start report and the finish timing when the same game loads again, while SSL, resource and HTTP
 * errors are reported every time.
 */
package com.cmcm.cmgame.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.NetworkUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GameWebViewClient extends WebViewClient {
    private H5GameActivity activity;
    /**
     * Game id as of the last onPageFinished; it is null before any page has finished, so the first
     * load of any game is reported.
     */
    private String lastGameId;
    private LoadTimer loadTimer;

    public GameWebViewClient(H5GameActivity activity) {
        this.activity = activity;
        loadTimer = new LoadTimer();
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("gamesdk_WebViewClient","onPageStarted");
        super.onPageStarted(view, url, favicon);
        // Without a web view there is nothing to update, so only the super call runs and no timing
        // starts.
        if (activity.getWebView() == null) {
            return;
        }
        Log.i("gamesdk_WebViewClient", "onPageStarted is be called url is " + url);
        activity.setNativeAdShown(false);
        activity.getWebView().setStatus(4);
        // The timer restarts on every page start, including reloads of the same game, so any
        // finish timing measures from the latest start.
        loadTimer.setStartTime(System.currentTimeMillis());
        if(activity.isHaveSetState()){
            // The start report needs both the activity's set-state flag and a game other than the
            // one that last finished.
            if(!TextUtils.equals(lastGameId,activity.getGameId())){
                WebReporter.reportPageStarted(activity.getGameName(), url, activity.isX5WebView());
            }
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("gamesdk_WebViewClient","onReceivedSslError");
        // the default implementation cancels the load
        super.onReceivedSslError(view, handler, error);
        // The error is reported after super has handled the handler, so the outcome of the load is
        // already decided when the report is sent.
        WebReporter.reportSslError(view, error, activity.getGameName(), activity.isX5WebView());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.getWebView() == null) {
            return;
        }
        // A null H5 version reaches the report as an empty string.
        String h5Version = activity.getH5GameVersion() != null ? activity.getH5GameVersion() : "";
        // lastGameId is only updated at the end of this method, so this comparison uses the id
        // from the previous finish: only the first finish per game is timed.
        if(!TextUtils.equals(lastGameId,activity.getGameId())){
            loadTimer.report(activity.getGameName(), h5Version, "pagefinish", activity.isX5WebView());
        }
        // setPageLoaded runs before checkLoadComplete, so the check sees this page marked loaded.
        // When the check still returns false, the progress animation resumes.
        activity.setPageLoaded(true);
        if (!activity.checkLoadComplete()) {
            activity.resumeProgressAnimation();
        }
        Log.i("gamesdk_WebViewClient", "onPageFinished is be called url is " + url);
        lastGameId = activity.getGameId();
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        Log.d("gamesdk_WebViewClient","onReceivedError");
        // Logging detail depends on the SDK level: the URL, code and description from M, the URL
        // alone from Lollipop, and nothing below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("gamesdk_WebViewClient", "onReceivedError request url: "
                    + request.getUrl().toString() + " code: " + error.getErrorCode() + " desc: " + error.getDescription());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("gamesdk_WebViewClient", "onReceivedError request url: "
                    + request.getUrl().toString());
        }
        // The refresh prompt with the network-error text and icon appears only when no network is
        // available; other load errors are only reported.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            activity.setRefreshNotifyVisible(true);
            activity.getRefreshNotifyView().setRefreshText(R.string.cmgame_sdk_net_error_text);
            activity.getRefreshNotifyView().setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
        }
        WebReporter.reportError(request, error, activity.getGameName(), activity.isX5WebView());
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        // Every HTTP error response is reported, with no check against lastGameId.
        WebReporter.reportHttpError(request, errorResponse, activity.getGameName(), activity.isX5WebView());
    }
}
