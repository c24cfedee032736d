/*
 * Bridge object whose @JavascriptInterface methods the page calls. Host-control calls are
 * forwarded to WebViewHost on the main thread through runOnHost. request parses its JSON on the
 * calling thread, does the network work on the background pool and answers the page's named
 * function through the main handler. launch and downloadFile act directly. After destory, host
 * calls and downloads do nothing, launch returns false and request answers are no longer
 * delivered.
 */
package com.obraren.sceneadsdk.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obraren.sceneadsdk.core.SceneSdkManager;
import com.obraren.sceneadsdk.launch.LaunchHelper;
import com.obraren.sceneadsdk.net.RequestHeaders;
import com.obraren.sceneadsdk.thread.TaskRunner;
import com.obraren.sceneadsdk.thread.ThreadUtils;
import com.obraren.sceneadsdk.web.WebConstants.JsonKeys;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The JavaScript bridge of the SDK's pages (window.sceneAdSDK, see ObservableWebView): the page controls its host
 * (WebViewHost), launches any launch JSON, downloads APKs and calls the SDK's back end with the SDK's headers.
 * Page calls arrive on the WebView's bridge thread and are run on the main thread.
 */
public class SceneSdkBaseWebInterface {

    private Context mContext;
    private WebView mWebView;
    private WebViewHost mHost;
    /**
     * A main-looper handler used only for request answers, so that destory can cancel those still
     * pending.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SceneSdkBaseWebInterface(Context context, WebView webView, WebViewHost host) {
        mContext = context;
        mWebView = webView;
        mHost = host;
    }

    /**
     * Posts the action, or runs it at once on the main thread, and reads mHost only when the
     * action runs, so an action queued before destory is dropped.
     */
    private void runOnHost(final HostAction action) {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHost != null) {
                    action.run(mHost);
                }
            }
        });
    }

    private interface HostAction {
        void run(WebViewHost host);
    }

    @JavascriptInterface
    public void close() {
        runOnHost(host -> host.close());
    }

    @JavascriptInterface
    public void reload() {
        runOnHost(host -> host.reload());
    }

    @JavascriptInterface
    public void enablePullToRefresh(final boolean enable) {
        runOnHost(host -> host.enablePullToRefresh(enable));
    }

    @JavascriptInterface
    public void pullToRefresh() {
        runOnHost(host -> host.pullToRefresh());
    }

    @JavascriptInterface
    public void onRefreshComplete() {
        runOnHost(host -> host.onRefreshComplete());
    }

    @JavascriptInterface
    public void enableOnResumeOnPause(final boolean callback) {
        runOnHost(host -> host.enableOnResumeOnPause(callback));
    }

    @JavascriptInterface
    public void enableOnBackPressed(final boolean takeOver) {
        runOnHost(host -> host.enableOnBackPressed(takeOver));
    }

    @JavascriptInterface
    public void enableReloadWhenLogin(final boolean reload) {
        runOnHost(host -> host.enableReloadWhenLogin(reload));
    }

    @JavascriptInterface
    public void showLoadingDialog() {
        runOnHost(host -> host.showLoadingDialog());
    }

    @JavascriptInterface
    public void hideLoadingDialog() {
        runOnHost(host -> host.hideLoadingDialog());
    }

    @JavascriptInterface
    public void hideLoadingPage() {
        runOnHost(host -> host.hideLoadingPage());
    }

    /** Hands a launch JSON to the launch chain; false when no handler took it. */
    @JavascriptInterface
    public boolean launch(String launchInfo) {
        // Runs on the bridge thread itself rather than the main thread, because its result has to
        // be returned to the page synchronously.
        return mContext != null && LaunchHelper.launch(mContext, launchInfo);
    }

    /**
     * Calls the SDK's back end: {"url": ..., "data": {...}, "callback": "fn"}. The data is POSTed as JSON with
     * phead and adHead added (phead also as a header); the answer's body is handed to the page's fn(text).
     */
    @JavascriptInterface
    public void request(String params) {
        final JSONObject json;
        try {
            // Malformed params end the call silently, and the page's callback is never invoked.
            json = new JSONObject(params);
        } catch (Exception e) {
            return;
        }
        // optString gives an empty string when callback is absent, and an empty callback means the
        // answer is dropped.
        final String callback = json.optString("callback");
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    JSONObject data = json.optJSONObject("data");
                    // Copies data by reparsing its text, so adding the heads does not alter the
                    // parsed params object.
                    JSONObject body = data != null ? new JSONObject(data.toString()) : new JSONObject();
                    JSONObject phead = SceneSdkManager.getPhead();
                    body.put(JsonKeys.pheadKey, phead);
                    body.put(JsonKeys.adHeadKey, RequestHeaders.getAdHead(mContext));
                    // An absent url yields an empty string, which makes new URL throw; the catch
                    // then turns that into an error answer.
                    result = post(json.optString("url"), phead.toString(), body.toString());
                } catch (Exception e) {
                    // Errors become a JSON answer with code -1 and the exception text, quoted so
                    // that the answer stays valid JSON.
                    result = "{\"code\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
                }
                final String answer = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; a web view cleared by destory skips the answer.
                        if (mWebView != null && !TextUtils.isEmpty(callback)) {
                            // The answer is quoted as a JS string literal, so the page receives
                            // the body as text it must parse itself; for a body {"a":1} the script
                            // is callback("{\"a\":1}").
                            WebUtils.executeJs(mWebView, "javascript:" + callback + "(" + JSONObject.quote(answer) + ")");
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String phead, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 seconds, so a slow back end produces an
            // error answer rather than a stuck thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty(JsonKeys.pheadKey, phead);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Status 400 and above read the error stream, so the page still receives the server's
            // error body instead of an exception.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8, whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            // Disconnect runs even when writing or reading throws, so the connection is always
            // released.
            conn.disconnect();
        }
    }

    /** Downloads the APK with the system download manager into Downloads. */
    @JavascriptInterface
    public void downloadFile(String fileName, String url) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            // With no name, the URL's last path segment is used: a URL ending in /files/app.apk
            // gives app.apk.
            fileName = Uri.parse(url).getLastPathSegment();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The MIME type is fixed to APK, whatever the URL serves.
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            // The download id is not kept, so the page hears nothing about progress or completion.
            dm.enqueue(request);
        }
    }

    public void destory() {
        // Drops request answers still queued on the main handler; host actions already posted
        // through runOnHost are skipped, because mHost is null by then.
        mMainHandler.removeCallbacksAndMessages(null);
        mHost = null;
        mWebView = null;
        mContext = null;
    }
}
