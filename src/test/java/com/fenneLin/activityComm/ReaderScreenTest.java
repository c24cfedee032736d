/*
 * Drives the reader's SurveyWebView screens against StubServer: url markers that open and close
 * pages, the login gate of paid pages, coin tasks whose progress ring pays coins shown in the
 * title, and withdraw when no app can take the payment intent. Navigation is fed straight into the
 * screen's WebViewClient, page script calls go through the Client bridge, and touches come from
 * ReaderTestSupport.touch. setUp makes a fresh ReaderTestSupport per test and tearDown closes its
 * screens, so no page stack leaks into the next test.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenneLin.ReaderTestSupport;
import com.fenneLin.config.ConfigPrefs;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.TaskProgressBar;
import com.fenneLin.views.YmConfig;
import com.ymad.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.fenneLin.ReaderTestSupport.await;
import static com.fenneLin.ReaderTestSupport.client;
import static com.fenneLin.ReaderTestSupport.touch;
import static com.fenneLin.ReaderTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest {
    private static final String BOOK = "http://www.reader.example/book/1";
    private ReaderTestSupport reader;

    @Before
    public void setUp() {
        reader = new ReaderTestSupport();
    }

    @After
    public void tearDown() {
        reader.close();
    }

    private SurveyWebView page(String url) {
        // Builds a screen directly from a url extra, without going through YmConfig.openReader.
        return reader.build(SurveyWebView.class, new Intent(reader.app, SurveyWebView.class).putExtra("url", url));
    }

    private static boolean navigate(Activity a, String url) {
        CommonWebView wv = webView(a);
        // Returns what the client's shouldOverrideUrlLoading answers: false lets the WebView load
        // the url itself, true means the screen took it.
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    private static String title(SurveyWebView a) {
        return ((TextView) a.findViewById(R.id.ym_title_tv)).getText().toString();
    }

    @Test
    public void navigationCodesOpenAndClosePages() {
        SurveyWebView root = page(BOOK);
        // A url with no marker is left to the WebView.
        assertFalse(navigate(root, "http://www.reader.example/book/2"));

        assertTrue(navigate(root, "http://www.reader.example/book/2?dbnewopen=1"));
        // dbnewopen=1 starts another SurveyWebView for a result instead of loading in place.
        ShadowActivity.IntentForResult second = shadowOf(root).getNextStartedActivityForResult();
        assertEquals(SurveyWebView.class.getName(), second.intent.getComponent().getClassName());
        SurveyWebView upper = reader.build(SurveyWebView.class, second.intent);
        // the marker is taken out of the new page's url, and back there closes it
        assertEquals("http://www.reader.example/book/2?none=1", shadowOf(webView(upper)).getLastLoadedUrl());

        // dbbackrefresh closes the page with result 100, and the page below reloads
        assertTrue(navigate(upper, "http://www.reader.example/x?dbbackrefresh=1"));
        assertTrue(upper.isFinishing());
        assertEquals(100, shadowOf(upper).getResultCode());
        // Robolectric does not deliver results on its own, so the result is handed to root by
        // hand; root reloads once on code 100.
        shadowOf(root).receiveResult(second.intent, 100, shadowOf(upper).getResultIntent());
        assertEquals(1, shadowOf(webView(root)).getReloadInvocations());

        // two pages up, dbbackroot closes every page above the root
        assertTrue(navigate(root, "http://www.reader.example/a?dbnewopen=1"));
        SurveyWebView a = reader.build(SurveyWebView.class, shadowOf(root).getNextStartedActivityForResult().intent);
        assertTrue(navigate(a, "http://www.reader.example/b?dbnewopen=1"));
        SurveyWebView b = reader.build(SurveyWebView.class, shadowOf(a).getNextStartedActivityForResult().intent);
        assertTrue(navigate(b, "http://www.reader.example/c?dbbackroot=1"));
        assertTrue(a.isFinishing() && b.isFinishing());
        // dbbackroot finishes b and a while root stays open.
        assertFalse(root.isFinishing());

        assertTrue(navigate(root, "http://www.reader.example/x?dbback=1"));
        // dbback on the root finishes the root itself.
        assertTrue(root.isFinishing());
    }

    @Test
    public void pageNeedingLoginOpensAfterTheUserLogsInOnTheLoginPage() throws Exception {
        String pay = "http://www.reader.example/month?_needloginbeforemonthpay=1";
        // Through openReader, a url carrying _needloginbeforemonthpay first loads the login page.
        SurveyWebView a = reader.openReader(pay);
        CommonWebView wv = webView(a);
        assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().contains("/app/login"));

        // without a host user the login fails: the page hears it and the gate stays closed
        client(a).loginWithHostUser();
        // The failure reaches the page as a loaded url containing onLoginFail, so the test waits
        // on the last loaded url.
        await("the failed login", () -> shadowOf(wv).getLastLoadedUrl().contains("onLoginFail"));
        assertFalse(ConfigPrefs.getUser().isLogin());
        // A new screen on the same url still lands on login, so the failed attempt stored no user.
        assertTrue(shadowOf(webView(page(pay))).getLastLoadedUrl().contains("/app/login"));

        // the host hands over its user: the login succeeds and the gated page loads, now and on a later open
        YmConfig.setOutUserId("host-user-1");
        client(a).loginWithHostUser();
        await("the gated page", () -> pay.equals(shadowOf(wv).getLastLoadedUrl()));
        assertTrue(ConfigPrefs.getUser().isLogin());
        // The login is kept: a fresh screen now loads the gated url straight away.
        assertEquals(pay, shadowOf(webView(page(pay))).getLastLoadedUrl());
    }

    @Test
    public void finishedCoinTaskPostsAnAwardAndTheCoinsRise() throws Exception {
        SurveyWebView a = reader.openReader(BOOK);
        CommonWebView wv = webView(a);
        CommonWebView.Client page = client(a);
        WebViewClient nav = shadowOf(wv).getWebViewClient();

        page.needPost(); // the page is a coin page: the title shows the user's coins
        await("the coins in the title", () -> title(a).equals("我的金币(0)"));
        assertEquals("提现", ((TextView) a.findViewById(R.id.ym_toolbar_right_btn)).getText().toString());
        // The steps further down make two ad-page loads after taps and two swipes, against ads 2,
        // deep 2 and scroll 2 given here.
        page.postTaskCondition("{\"bookId\":1,\"chapterId\":1,\"condition\":{\"ads\":2,\"deep\":2,\"duration\":1,"
                + "\"timeout\":10,\"scroll\":2,\"detectMode\":\"WEAK\"}}");

        // two chapters pay; the third waits for the ad task
        for (int chapter = 1; chapter <= 3; chapter++) {
            page.beginReadH5BookWithBookId(1, chapter, System.currentTimeMillis());
            page.endChapterReadH5BookWithBookId(1, chapter, System.currentTimeMillis(), "reader");
            if (chapter < 3) {
                String coins = "我的金币(" + chapter * 10 + ")";
                // After chapters 1 and 2 the coin title rises by 10 each, so chapter 2 waits for
                // 20.
                await(coins, () -> title(a).equals(coins));
            }
        }
        await("the ad task", () -> page.getTaskStatus() == 0);
        // The third chapter is held: task status 0 and isAllowRead 0 until the ad task is done.
        assertEquals(0, page.isAllowRead());

        // the user taps an ad, goes one ad deeper, then swipes the ad page twice
        touch(wv, 500, 500);
        nav.onPageStarted(wv, "http://www.ads-one.example/landing", null);
        nav.onPageFinished(wv, "http://www.ads-one.example/landing");
        TaskProgressBar bar = a.findViewById(R.id.ym_progressBar_ll);
        // The progress bar shows once the first ad page has finished.
        assertTrue(bar.isShow());
        touch(wv, 500, 500);
        nav.onPageStarted(wv, "http://www.shop-two.example/item", null);
        nav.onPageFinished(wv, "http://www.shop-two.example/item");
        // The ring must reach at least 60 before the swipes are sent.
        await("the ad pages' progress", () -> bar.getProgress() >= 60);
        touch(wv, 900, 200);
        touch(wv, 900, 200);

        // the ring fills up, the award is posted and the title shows the new coins
        await("the task award", () -> title(a).equals("我的金币(50)"));
        assertEquals(1, page.getTaskStatus());
        // The title went from 20 to 50, so the award paid 30; status 1 and reading allowed again
        // follow it.
        assertEquals(1, page.isAllowRead());
    }

    @Test
    public void monitoredScoreTaskPaysTheTaskCoinsWhenTheRingFills() throws Exception {
        // Re-initialised with another product id; the ConfigPrefs check below confirms monitor
        // mode was set.
        YmConfig.initNovel(reader.app, "ym-novel-monitor"); // a product whose coin task runs in monitor mode
        SurveyWebView a = reader.build(SurveyWebView.class, new Intent(reader.app, SurveyWebView.class)
                .putExtra("url", "http://www.reader.example/adtask").putExtra("adPage", true));
        await("the task page", () -> title(a).equals("我的金币(0)"));
        assertEquals(1, ConfigPrefs.GetInt("monitormode", 0));
        CommonWebView wv = webView(a);
        WebViewClient nav = shadowOf(wv).getWebViewClient();
        TaskProgressBar bar = a.findViewById(R.id.ym_progressBar_ll);

        // The task page's own load comes first, then the same tap, ad page, deeper page and two
        // swipes as in the coin task.
        nav.onPageStarted(wv, "http://www.reader.example/adtask", null);
        nav.onPageFinished(wv, "http://www.reader.example/adtask");
        touch(wv, 500, 500);
        nav.onPageStarted(wv, "http://www.ads-one.example/landing", null);
        nav.onPageFinished(wv, "http://www.ads-one.example/landing");
        assertTrue(bar.isShow());
        touch(wv, 500, 500);
        nav.onPageStarted(wv, "http://www.shop-two.example/item", null);
        nav.onPageFinished(wv, "http://www.shop-two.example/item");
        touch(wv, 900, 200);
        touch(wv, 900, 200);

        // The title starts at 0 here, so all 40 coins come from the task.
        await("the task award", () -> title(a).equals("我的金币(40)"));
    }

    @Test
    public void withdrawWithoutThePaymentAppSaysSo() throws Exception {
        SurveyWebView a = page(BOOK);
        // checkActivities(true) makes startActivity throw when no activity matches the intent, so
        // the withdraw call meets a device without the app.
        shadowOf(reader.app).checkActivities(true);
        client(a).withDraw();
        // The toast may be posted from a later step, so the test waits for any toast before
        // checking its text.
        await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有安装支付宝或者不是最新版", ShadowToast.getTextOfLatestToast());
    }
}
