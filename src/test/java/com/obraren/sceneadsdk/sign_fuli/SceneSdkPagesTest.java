/*
 * Robolectric tests that drive the cleaner app's home screen into the scene SDK's sign and news
 * tabs and its exchange page, against a local stub server. showTab builds HomeActivity, turns the
 * pager to a tab and returns that tab's fragment; webViewOf reaches the fragment's WebView; call
 * pushes a request through the page's JavaScript bridge and returns the JSON answer handed to the
 * page's onAnswer callback. Each test checks the URL the WebView was given, the text served for
 * it, and the codes and coin balance of repeated calls, which only hold because the server
 * remembers earlier calls within the test.
 */
package com.obraren.sceneadsdk.sign_fuli;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.cleaner.main.fragments.MeFragment;
import com.lorvaria.cleaner.utils.SettingsUtils;

import com.lorvaria.stub.StubServer;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.news.home.fragment.NewsHomeFragment;
import com.obraren.sceneadsdk.sign_fuli.fragment.SceneSdkSignFragment;
import com.obraren.sceneadsdk.view.ObservableWebView;
import com.obraren.sceneadsdk.web.SceneSdkBaseWebInterface;
import com.obraren.sceneadsdk.web.WebViewContainerFragment;
import com.obraren.sceneadsdk.withdraw.WithdrawActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obraren.sceneadsdk.SceneTestSupport.awaitJs;
import static com.obraren.sceneadsdk.SceneTestSupport.callbackArg;
import static com.obraren.sceneadsdk.SceneTestSupport.fetchLoadedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign and news tabs and the exchange page, over the scene back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneSdkPagesTest {

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        // The server must be up and the SDK initialised before any activity is built, because
        // every page and bridge call in the tests goes to it.
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        SdkManager.init(app, new SdkParams());
    }

    /** Starts the home screen with its extra tabs and selects tab index; returns that tab's fragment. */
    private <T extends Fragment> T showTab(int index, Class<T> tab) {
        SettingsUtils.setShowAd(app, true);
        for (int i = 0; i < 4; i++) { // past its 3 showings: the money float's endless bobbing would never let the looper idle
            SettingsUtils.increaseMoneyFloatShowCount(app);
        }
        // Built only after the settings above are written, so the new screen starts with ads on
        // and the float's show count past its limit; setup() takes it through create, start and
        // resume.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(com.lorvaria.cleaner.R.id.content_layout);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // The match is by class, not position: the first attached fragment of the requested type
        // is returned, and a type that never attached ends in the AssertionError below.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static WebView webViewOf(Fragment tab) {
        return ((WebViewContainerFragment) tab).getSceneSdkWebView().getWebView();
    }

    private static JSONObject call(WebView webView, String api, String data) throws Exception {
        SceneSdkBaseWebInterface bridge = (SceneSdkBaseWebInterface) shadowOf(webView).getJavascriptInterface(ObservableWebView.JS_INTERFACE_NAME);
        bridge.request("{\"url\":\"http://scenesdk.example/scenesdk/api/" + api + "\",\"data\":" + data + ",\"callback\":\"onAnswer\"}");
        JSONObject answer = callbackArg(awaitJs(webView, "onAnswer"));
        webView.evaluateJavascript("answered()", null); // so the next call waits for its own answer
        return answer;
    }

    @Test
    public void signTabSignsInOnceADayAndCoinsExchange() throws Exception {
        WebView webView = webViewOf(showTab(1, SceneSdkSignFragment.class));
        assertEquals(SceneUrls.SIGN + "?start_from=tab", shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetchLoadedPage(webView).contains("签到领 100 金币"));

        // Signing pays once a day: the first call answers code 0 with 100 coins, and coins keeps
        // the resulting balance so the repeat, answered with code 1, is shown to leave it
        // unchanged.
        JSONObject first = call(webView, "sign", "{}");
        assertEquals(0, first.getInt("code"));
        assertEquals(100, first.getInt("coin"));
        int coins = first.getJSONObject("user").getInt("coin");
        JSONObject again = call(webView, "sign", "{}");
        assertEquals(1, again.getInt("code"));
        assertEquals(coins, again.getJSONObject("user").getInt("coin"));
        String page = fetchLoadedPage(webView);
        assertTrue(page, page.contains("今日已签到") && page.contains("金币 " + coins));

        // the exchange page opens from the profile tab and spends the coins
        showTab(3, MeFragment.class).getView().findViewById(com.lorvaria.cleaner.R.id.tv_exchange).performClick();
        // The loop skips any other intents the exchange click started and stops at the first one
        // for WithdrawActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !WithdrawActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        WithdrawActivity exchange = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        WebView exchangeView = exchange.getSceneSdkWebView().getWebView();
        assertEquals(SceneUrls.WITHDRAW, shadowOf(exchangeView).getLastLoadedUrl());
        // Asks go 500, then 7, then 30 coins: the first two are refused with codes 1 and 2, and
        // since the final balance is coins - 30, they changed nothing; only 30 succeeds and the
        // page then shows 0.30 元 withdrawn.
        assertEquals(1, call(exchangeView, "withdraw", "{\"amount\":500}").getInt("code"));
        assertEquals(2, call(exchangeView, "withdraw", "{\"amount\":7}").getInt("code"));
        JSONObject done = call(exchangeView, "withdraw", "{\"amount\":30}");
        assertEquals(0, done.getInt("code"));
        assertEquals(coins - 30, done.getJSONObject("user").getInt("coin"));
        assertTrue(fetchLoadedPage(exchangeView).contains("已提现 0.30 元"));
    }

    @Test
    public void newsTabListsArticlesAndPaysEachReadOnce() throws Exception {
        WebView webView = webViewOf(showTab(2, NewsHomeFragment.class));
        assertEquals(SceneUrls.NEWS, shadowOf(webView).getLastLoadedUrl());
        String page = fetchLoadedPage(webView);
        assertTrue(page, page.contains("/scenesdk/page/news/article?id=0"));

        // Each article pays once: reading id 0 answers code 0, a second read answers code 1 with
        // the balance unchanged, and id 99 answers code 2.
        JSONObject read = call(webView, "news/read", "{\"id\":0}");
        assertEquals(0, read.getInt("code"));
        int coins = read.getJSONObject("user").getInt("coin");
        JSONObject again = call(webView, "news/read", "{\"id\":0}");
        assertEquals(1, again.getInt("code"));
        assertEquals(coins, again.getJSONObject("user").getInt("coin"));
        assertEquals(2, call(webView, "news/read", "{\"id\":99}").getInt("code"));
        assertTrue(fetchLoadedPage(webView).contains("今日手机清理小技巧</a> 已读"));
    }
}
