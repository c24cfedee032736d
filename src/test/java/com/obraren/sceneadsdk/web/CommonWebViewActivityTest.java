/*
 * Robolectric tests for CommonWebViewActivity as opened by a "webview" launch string through
 * LaunchHelper. launchWebview wraps a JSON param in that string, asserts the launch, takes the
 * started intent and builds the activity from it, so every test starts from the intent the launch
 * produced. A shadow registered with @Config replaces Robolectric's WebView shadow to record
 * postUrl. The tests cover request headers and POST bodies, the toolbar, the page's JavaScript
 * bridge (close, back-press takeover, reload on login), event-bus messages, APK download
 * confirmation, and the load timeout with its retry.
 */
package com.obraren.sceneadsdk.web;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneSdkManager;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;
import com.obraren.sceneadsdk.event.EventBusUtils;
import com.obraren.sceneadsdk.launch.LaunchHelper;
import com.obraren.sceneadsdk.news.home.NewsHomeActivity;
import com.obraren.sceneadsdk.util.device.DeviceUtils;
import com.obraren.sceneadsdk.view.ObservableWebView;
import com.obraren.sceneadsdk.web.message.WebMessage;
import com.obraren.sceneadsdk.web.message.WebMessageEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Because PostRecordingWebView extends ShadowWebView, shadowOf still returns a ShadowWebView with
 * all its recording, and Shadow.extract can be cast to the subclass when a test needs the posted
 * fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonWebViewActivityTest.PostRecordingWebView.class)
public class CommonWebViewActivityTest {

    /** Robolectric's WebView records no POST: this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Package-private so tests read them straight off the extracted shadow; both stay null
         * until the activity posts.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Stores the arguments and does nothing else, so nothing is loaded when the activity
         * posts.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * No stub server is started in this class, so the tests check only what the WebView was asked
     * to load or post, never page content.
     */
    private static final String URL = "http://scenesdk.example/scenesdk/page/sign";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkManager.init(app, new SdkParams());
    }

    /**
     * param is spliced in unquoted and must be JSON object text; string fields that hold JSON,
     * such as backLaunchParams or postData, are escaped twice in Java so the launch string carries
     * them as JSON strings, e.g. "backLaunchParams":"{\"type\":\"news\"}".
     */
    private CommonWebViewActivity launchWebview(String param) throws Exception {
        assertTrue(LaunchHelper.launch(app, "{\"type\":\"webview\",\"param\":" + param + "}"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(CommonWebViewActivity activity) {
        return activity.getSceneSdkWebView().getWebView();
    }

    @Test
    public void webviewLaunchLoadsUrlWithHeadsAndRunsBackLaunchOnClose() throws Exception {
        // Set before the launch so the phead header built for the first load carries this token.
        SceneSdkManager.setToken("token-1");
        CommonWebViewActivity activity = launchWebview("{\"title\":\"签到\",\"htmlUrl\":\"" + URL + "\",\"showToolbar\":true,"
                + "\"backLaunchParams\":\"{\\\"type\\\":\\\"news\\\"}\"}");
        ShadowWebView sw = shadowOf(webView(activity));
        assertEquals(URL, sw.getLastLoadedUrl());
        // Both headers arrive as JSON strings: phead carries the device id and token, adHead the
        // package name.
        Map<String, String> headers = sw.getLastAdditionalHttpHeaders();
        JSONObject phead = new JSONObject(headers.get("phead"));
        assertEquals(DeviceUtils.getDeviceId(app), phead.getString("deviceId"));
        assertEquals("token-1", phead.getString("token"));
        assertEquals(app.getPackageName(), new JSONObject(headers.get("adHead")).getString("pkg"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scenesdk_toolbar).getVisibility());
        assertEquals("签到", ((TextView) activity.findViewById(R.id.scenesdk_toolbar_title)).getText().toString());

        // the page closes itself through the bridge; the back launch then opens the news page
        SceneSdkBaseWebInterface bridge = (SceneSdkBaseWebInterface) sw.getJavascriptInterface(ObservableWebView.JS_INTERFACE_NAME);
        // close() from the page must both finish the activity and run the backLaunchParams launch,
        // which here opens NewsHomeActivity.
        bridge.close();
        assertTrue(activity.isFinishing());
        assertEquals(NewsHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usePostPostsHeadsAndPostDataAsJson() throws Exception {
        // With usePost the page is posted rather than loaded: the body is UTF-8 JSON that merges
        // postData, here page 2, with the phead and adHead objects; with showToolbar absent the
        // toolbar stays hidden.
        CommonWebViewActivity activity = launchWebview("{\"htmlUrl\":\"" + URL + "\",\"usePost\":true,\"postData\":\"{\\\"page\\\":2}\"}");
        PostRecordingWebView sw = Shadow.extract(webView(activity));
        assertEquals(URL, sw.postedUrl);
        JSONObject body = new JSONObject(new String(sw.postedData, StandardCharsets.UTF_8));
        assertEquals(2, body.getInt("page"));
        assertEquals(DeviceUtils.getDeviceId(app), body.getJSONObject("phead").getString("deviceId"));
        assertTrue(body.has("adHead"));
        assertEquals(View.GONE, activity.findViewById(R.id.scenesdk_toolbar).getVisibility());
    }

    @Test
    public void pageTakesOverBackGetsMessagesAndReloadsOnLogin() throws Exception {
        CommonWebViewActivity activity = launchWebview("{\"htmlUrl\":\"" + URL + "\"}");
        WebView webView = webView(activity);
        ShadowWebView sw = shadowOf(webView);
        SceneSdkBaseWebInterface bridge = (SceneSdkBaseWebInterface) sw.getJavascriptInterface(ObservableWebView.JS_INTERFACE_NAME);
        View loading = activity.findViewById(R.id.page_loading);
        // Reporting progress 100 through the chrome client stands for the page finishing; it hides
        // the loading view and shows the WebView.
        sw.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // With the page's back-press takeover on, a back press keeps the activity open and calls
        // the page's onBackPressed() instead; the looper is idled so queued work has run before
        // the checks.
        bridge.enableOnBackPressed(true);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals("onBackPressed()", sw.getLastEvaluatedJavascript());
        // A message posted on the event bus reaches the page as onNotifyWebMessage, with key and
        // value as quoted strings.
        EventBusUtils.post(new WebMessageEvent(WebMessageEvent.WHAT_MESSAGE, new WebMessage("coin", "5")));
        ShadowLooper.idleMainLooper();
        assertEquals("onNotifyWebMessage(\"coin\",\"5\")", sw.getLastEvaluatedJavascript());

        // reload-on-login must not touch the back-press takeover
        bridge.enableOnBackPressed(false);
        // With reload-on-login on, a new token alone shows the loading view again; after progress
        // 100 hides it, bridge.reload() shows it once more. The takeover is turned off first, so
        // the final back press finishing the activity shows that reloading left that setting as it
        // was.
        bridge.enableReloadWhenLogin(true);
        SceneSdkManager.setToken("token-after-login");
        assertEquals(View.VISIBLE, loading.getVisibility());
        sw.getWebChromeClient().onProgressChanged(webView, 100);
        bridge.reload();
        assertEquals(View.VISIBLE, loading.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkDownloadIsConfirmedThenHandedToTheDownloadManager() throws Exception {
        CommonWebViewActivity activity = launchWebview("{\"htmlUrl\":\"" + URL + "\"}");
        // The URL has an encoded space and a query; the confirmation names the host dl.example and
        // the decoded file name my game.apk, without the query. No DownloadManager request is made
        // until the positive button is clicked; after that exactly one exists and the dialog is
        // gone.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://dl.example/files/my%20game.apk?x=1", "ua",
                null, "application/vnd.android.package-archive", 10);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该网页(dl.example)请求下载(my game.apk)Apk安装包，点击确认继续", shadowOf(dialog).getMessage().toString());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeoutShowsErrorViewAndRetryReloads() throws Exception {
        // withHead false loads the URL with no extra headers at all, so the recorded headers are
        // null.
        CommonWebViewActivity activity = launchWebview("{\"htmlUrl\":\"" + URL + "\",\"withHead\":false}");
        assertNull(shadowOf(webView(activity)).getLastAdditionalHttpHeaders());
        View error = activity.findViewById(R.id.no_data_view);
        View loading = activity.findViewById(R.id.page_loading);
        // Times are looper time: at 29 s the error view is still hidden, by 31 s it shows and
        // loading is hidden, so the load timeout falls between the two.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(View.GONE, error.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // The retry button hides the error view and shows loading again at once, before any
        // progress is reported.
        activity.findViewById(R.id.scenesdk_error_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
