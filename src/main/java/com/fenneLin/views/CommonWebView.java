/*
 * Hosts the reader's web pages and links them to native code in both directions. Pages call
 * methods on the injected Client. Calls that act are posted to mainHandler and passed to whichever
 * OnAwardListener or CommonWebViewListener the host has set. Value queries answer on the calling
 * thread, with a default when no listener is set. Native code answers by loading javascript: URLs
 * that call a window function only if the page defines it. login() and onLoginResult() share
 * loginRedirect and loginCallback, and finish() must be the last call on the view.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneLin.activityComm.RewardAdProxyActivity;
import com.fenneLin.activityComm.VideoAdActivity;
import com.fenneLin.prefs.ConfigPrefs;
import com.fenneLin.utils.ScoreTaskApi;
import com.fenneLin.utils.StringUtils;
import com.fenneLin.utils.WXShareHelper;

/**
 * The reader's web view. Its pages talk to the SDK through the JavaScript object "Client": reading and award
 * events, the ad-browse coin task, pay results, reward videos, video ads and WeChat share. Page calls arrive on
 * the bridge thread; those that act are handed to the main thread, those that answer read values directly.
 */
public class CommonWebView extends WebView {

    /** Reading, award and coin-task calls of the page. */
    public interface OnAwardListener {
        /**
         * The void methods here are always invoked through mainHandler, so they run on the main
         * thread.
         */
        void beginReadH5BookWithBookId(int bookId, int chapterId, long timestamp);

        void endChapterReadH5BookWithBookId(int bookId, int chapterId, long timestamp, String adSource);

        /**
         * The methods that return a value (getAdClickCount, getFilterAdSource, getProjectID,
         * getTaskStatus, isAllowRead, webviewGetJBMode) are called directly on the JavaScript
         * bridge thread, not the main thread, and the page waits for their answer.
         */
        String getAdClickCount(int bookId, int chapterId);

        String getFilterAdSource();

        int getProjectID();

        int getTaskStatus();

        void hideProgressView();

        int isAllowRead();

        void needPost();

        void noticeProgressChanged(String ad, float progress);

        void postTaskCondition(String condition);

        void showAdTip();

        void showProgressView();

        void taskAdDismiss();

        void taskAdShow();

        void taskAdSource(String tag);

        void updateCoin();

        void webPageChanged(String type);

        int webviewGetJBMode();

        void withDraw();
    }

    /** Page-level calls: pay results, close, content height, refresh and URL handling. */
    public interface CommonWebViewListener {
        void onAlipayResult(boolean success);

        void onClose();

        void onContentHeight(int height);

        void onPayCancel();

        void onPayFinish();

        void onPayStart();

        void onRefresh();

        boolean shouldOverrideUrlByYdx(WebView view, String url);
    }

    public static class CommonWebViewClient extends WebViewClient {
    }

    public static class CommonWebChromeClient extends WebChromeClient {
    }

    /**
     * Pages reach the bridge as window.Client.
     */
    public static final String JS_NAME = "Client";

    /**
     * Posts bridge calls to the main thread; finish() clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnAwardListener awardListener;
    private CommonWebViewListener webViewListener;
    /**
     * Volatile so a value set on the main thread is seen by any thread that reads isTouchByUser.
     */
    private volatile boolean touchByUser;
    /**
     * Set by login() and read by onLoginResult(); both stay set after use.
     */
    private String loginRedirect;
    private String loginCallback;

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the page to see Client; the interface object stays until
        // finish() removes it.
        addJavascriptInterface(new Client(), JS_NAME);
    }

    public void setOnAwardListener(OnAwardListener listener) {
        this.awardListener = listener;
    }

    public void setCommonWebViewListener(CommonWebViewListener listener) {
        this.webViewListener = listener;
    }

    /** Marks the next navigation as one the user made. */
    public void setTouchByUser() {
        touchByUser = true;
    }

    public boolean isTouchByUser() {
        return touchByUser;
    }

    /**
     * Only this method clears the flag; dispatchTouchEvent and setTouchByUser set it.
     */
    public void resetTouchState() {
        touchByUser = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down and up count, so a move on its own does not mark the view as touched.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touchByUser = true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Tells the ad page that the user left it for an ad. */
    public void report2Web() {
        // The guard makes this do nothing on pages that define no report2Web.
        loadUrl("javascript:if(window.report2Web){window.report2Web()}");
    }

    /** Opens the reader's login page, which returns to redirectUrl (or runs the page's callback, or opens its home) after the login. */
    public void login(String redirectUrl, String callback) {
        loginRedirect = redirectUrl;
        loginCallback = callback;
        Uri home = Uri.parse(homeUrl());
        // Keeps only the scheme and host of the home URL and replaces its path and query with
        // /app/login; appendQueryParameter encodes the redirect and callback values.
        Uri.Builder login = new Uri.Builder().scheme(home.getScheme()).encodedAuthority(home.getEncodedAuthority())
                .path("/app/login");
        if (StringUtils.isNotBlank(redirectUrl)) login.appendQueryParameter("redirect", redirectUrl);
        if (StringUtils.isNotBlank(callback)) login.appendQueryParameter("callback", callback);
        loadUrl(login.build().toString());
    }

    /** The login page's result: logged in, the redirect, the callback or the home loads; else the page hears onLoginFail. */
    private void onLoginResult(boolean success) {
        // Checked in order: a stored redirect wins over a stored callback, which wins over loading
        // the home URL.
        if (!success) {
            loadUrl("javascript:if(window.onLoginFail){window.onLoginFail()}");
        } else if (StringUtils.isNotBlank(loginRedirect)) {
            loadUrl(loginRedirect);
        } else if (StringUtils.isNotBlank(loginCallback)) {
            // The callback name is inserted into the script as a window property.
            loadUrl("javascript:if(window." + loginCallback + "){window." + loginCallback + "()}");
        } else {
            loadUrl(homeUrl());
        }
    }

    private static String homeUrl() {
        // Reads the stored "putinurl" on every call, so a new value applies at the next login
        // without a restart.
        return ConfigPrefs.GetString("putinurl", "http://reader.example/");
    }

    public void refreshContent() {
        // Lets the page refresh itself if it can; otherwise the page is reloaded.
        loadUrl("javascript:if(window.refreshContent){window.refreshContent()}else{location.reload()}");
    }

    /** Passes the result of a screen the page started (a reward video: 20000) on to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20000) {
            // The host activity has to forward its onActivityResult here. The Java boolean is
            // written into the script, so RESULT_OK becomes onRewardVideoResult(true).
            loadUrl("javascript:if(window.onRewardVideoResult){window.onRewardVideoResult(" + (resultCode == Activity.RESULT_OK) + ")}");
        }
    }

    /** Ends the web view with its page. */
    public void finish() {
        // Drops queued bridge calls first so none runs against a destroyed view. Setting the
        // listeners to null turns any call still arriving into a no-op through the null checks in
        // the lambdas.
        mainHandler.removeCallbacksAndMessages(null);
        stopLoading();
        removeJavascriptInterface(JS_NAME);
        awardListener = null;
        webViewListener = null;
        // destroy() comes last; the view must not be used after this.
        destroy();
    }

    private Activity activity() {
        Context c = getContext();
        // Unwraps wrappers such as a theme wrapper until an Activity is found; an application
        // context gives null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private void onMain(final Runnable r) {
        // Every bridge call that acts goes through here, because WebView and view methods must run
        // on the main thread. The listener is read when the Runnable runs, so a listener removed
        // in between is not called.
        mainHandler.post(r);
    }

    /** The page's "Client" object. */
    public class Client {
        @JavascriptInterface
        public void beginReadH5BookWithBookId(final int bookId, final int chapterId, final long timestamp) {
            // The arguments are captured as final values, so the queued Runnable sees exactly what
            // the page passed.
            onMain(() -> { if (awardListener != null) awardListener.beginReadH5BookWithBookId(bookId, chapterId, timestamp); });
        }

        @JavascriptInterface
        public void endChapterReadH5BookWithBookId(final int bookId, final int chapterId, final long timestamp, final String adSource) {
            onMain(() -> { if (awardListener != null) awardListener.endChapterReadH5BookWithBookId(bookId, chapterId, timestamp, adSource); });
        }

        @JavascriptInterface
        public String getAdClickCount(int bookId, int chapterId) {
            // Answers on the bridge thread; with no listener the page gets an empty string.
            return awardListener != null ? awardListener.getAdClickCount(bookId, chapterId) : "";
        }

        @JavascriptInterface
        public String getFilterAdSource() {
            return awardListener != null ? awardListener.getFilterAdSource() : "";
        }

        @JavascriptInterface
        public int getProjectID() {
            // Defaults without a listener are -1 here, 1 for getTaskStatus and isAllowRead, and 0
            // for webviewGetJBMode.
            return awardListener != null ? awardListener.getProjectID() : -1;
        }

        @JavascriptInterface
        public int getTaskStatus() {
            return awardListener != null ? awardListener.getTaskStatus() : 1;
        }

        @JavascriptInterface
        public int isAllowRead() {
            return awardListener != null ? awardListener.isAllowRead() : 1;
        }

        @JavascriptInterface
        public int webviewGetJBMode() {
            return awardListener != null ? awardListener.webviewGetJBMode() : 0;
        }

        @JavascriptInterface
        public void hideProgressView() {
            onMain(() -> { if (awardListener != null) awardListener.hideProgressView(); });
        }

        @JavascriptInterface
        public void showProgressView() {
            onMain(() -> { if (awardListener != null) awardListener.showProgressView(); });
        }

        @JavascriptInterface
        public void showAdTip() {
            onMain(() -> { if (awardListener != null) awardListener.showAdTip(); });
        }

        @JavascriptInterface
        public void needPost() {
            onMain(() -> { if (awardListener != null) awardListener.needPost(); });
        }

        @JavascriptInterface
        public void noticeProgressChanged(final String ad, final float progress) {
            // The progress arrives as a JavaScript number and is passed on as it is.
            onMain(() -> { if (awardListener != null) awardListener.noticeProgressChanged(ad, progress); });
        }

        @JavascriptInterface
        public void postTaskCondition(final String condition) {
            onMain(() -> { if (awardListener != null) awardListener.postTaskCondition(condition); });
        }

        @JavascriptInterface
        public void taskAdShow() {
            onMain(() -> { if (awardListener != null) awardListener.taskAdShow(); });
        }

        @JavascriptInterface
        public void taskAdDismiss() {
            onMain(() -> { if (awardListener != null) awardListener.taskAdDismiss(); });
        }

        @JavascriptInterface
        public void taskAdSource(final String tag) {
            onMain(() -> { if (awardListener != null) awardListener.taskAdSource(tag); });
        }

        @JavascriptInterface
        public void updateCoin() {
            onMain(() -> { if (awardListener != null) awardListener.updateCoin(); });
        }

        @JavascriptInterface
        public void webPageChanged(final String type) {
            onMain(() -> { if (awardListener != null) awardListener.webPageChanged(type); });
        }

        @JavascriptInterface
        public void withDraw() {
            onMain(() -> { if (awardListener != null) awardListener.withDraw(); });
        }

        @JavascriptInterface
        public void getContentHeight(final int height) {
            // Receives the height the page reports and passes it to onContentHeight on the main
            // thread.
            onMain(() -> { if (webViewListener != null) webViewListener.onContentHeight(height); });
        }

        @JavascriptInterface
        public void close() {
            // close, refresh and the pay events reach only the CommonWebViewListener, never the
            // award listener.
            onMain(() -> { if (webViewListener != null) webViewListener.onClose(); });
        }

        @JavascriptInterface
        public void refresh() {
            onMain(() -> { if (webViewListener != null) webViewListener.onRefresh(); });
        }

        @JavascriptInterface
        public void onPayStart() {
            onMain(() -> { if (webViewListener != null) webViewListener.onPayStart(); });
        }

        @JavascriptInterface
        public void onPayFinish() {
            onMain(() -> { if (webViewListener != null) webViewListener.onPayFinish(); });
        }

        @JavascriptInterface
        public void onPayCancel() {
            onMain(() -> { if (webViewListener != null) webViewListener.onPayCancel(); });
        }

        @JavascriptInterface
        public void onAlipayResult(final boolean success) {
            onMain(() -> { if (webViewListener != null) webViewListener.onAlipayResult(success); });
        }

        @JavascriptInterface
        public void login() {
            // getUrl() is read on the main thread, where WebView allows it, and becomes the
            // redirect, so the same page reloads after a successful login.
            onMain(() -> CommonWebView.this.login(getUrl(), null));
        }

        /** The login page's login: the reader user logs in as the host app's user (ReaderLauncher's out user id). */
        @JavascriptInterface
        public void loginWithHostUser() {
            // The callback treats code 0 as success; any other code makes the page hear
            // onLoginFail.
            onMain(() -> ScoreTaskApi.LoginSdkUser(YmConfig.getOutUserId(), (requestId, code, data, other) -> {
                onLoginResult(code == 0);
                return true;
            }));
        }

        /** Plays a reward video of an ad network ("...snssdk", "...gdtsdk", "...sigmobsdk"); the result comes back as 20000. */
        @JavascriptInterface
        public void startRewardVideo(final String channelCode, final String appId, final String source, final String adId) {
            onMain(() -> {
                Activity activity = activity();
                // Dropped without notice when no Activity is found, because the result has to come
                // back through an Activity's onActivityResult.
                if (activity != null) RewardAdProxyActivity.startRewardAdTask(activity, channelCode, appId, source, adId);
            });
        }

        @JavascriptInterface
        public void showVideoAd(final String html) {
            // The ad's HTML is sent as the "html" extra of the intent.
            onMain(() -> {
                Intent intent = new Intent(getContext(), VideoAdActivity.class);
                intent.putExtra("html", html);
                // Android refuses to start an activity from a context that is not an Activity
                // unless FLAG_ACTIVITY_NEW_TASK is set.
                if (activity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            });
        }

        @JavascriptInterface
        public boolean isWxInstalled() {
            // Answered on the bridge thread without going through mainHandler.
            return WXShareHelper.IsWxAppSupportApi(getContext());
        }

        /** Shares a web page to a WeChat chat or the timeline; reportParam is reported once WeChat says it was sent. */
        @JavascriptInterface
        public void shareWebPage(final String url, final String title, final String desc, final String thumbPath,
                                 final boolean timeline, final String reportParam) {
            onMain(() -> {
                // The report parameter is stored before sending, so it is in place when WeChat
                // answers; a blank one leaves any earlier value set.
                if (StringUtils.isNotBlank(reportParam)) WXShareHelper.setReportParam(reportParam);
                WXShareHelper.SendWebPage(getContext(), url, title, desc, thumbPath, timeline);
            });
        }

        @JavascriptInterface
        public void shareText(final String text, final boolean timeline) {
            onMain(() -> WXShareHelper.SendText(getContext(), text, timeline));
        }
    }
}
