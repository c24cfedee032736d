/*
 * Drives the H5 game page of a game opened through the SDK against StubServer and checks what the
 * user sees: the loading overlay, the reward video, interaction and feed ads, the banner, the exit
 * dialog and the play-time report. Each test opens its game with openGame and then calls the
 * page's RewardVideoJs bridge, found through the shadow WebView's registered interfaces, as the
 * page script would. Page loads are finished by hand through the WebViewClient, and idle moves the
 * looper clock so the page's timed steps run.
 */
package com.cmcm.cmgame;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.RewardVideoJs;
import com.lorvaria.stub.GameApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest extends GameTestSupport {
    /**
     * Takes the WebView as the container's first child; any other first child would throw
     * ClassCastException here.
     */
    private static WebView webView(H5GameActivity page) {
        return (WebView) ((FrameLayout) page.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    private static void finishPageLoad(H5GameActivity page) {
        WebView webView = webView(page);
        // Robolectric's WebView loads nothing, so onPageFinished is called on the registered
        // client with the last loaded url to stand for the finished load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void overlayHidesOnlyWhenProgressIsFullAndThePageLoaded() throws Exception {
        H5GameActivity page = openGame("tower_blocks").get();
        View overlay = page.findViewById(R.id.idLoadding);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        idle(7000); // the progress bar is full, the page not loaded yet
        assertEquals("100%", ((TextView) page.findViewById(R.id.txProcess)).getText().toString());
        // Full progress alone keeps the overlay; it goes only after the load finishes as well.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        finishPageLoad(page);
        idle(100);
        assertEquals(View.GONE, overlay.getVisibility());
        // The page state reads 0 once the load has finished.
        assertEquals(0, page.getWebView().getPageState());
    }

    @Test
    public void rewardVideoThroughTheStandInReachesThePage() throws Exception {
        H5GameActivity page = openGame("color_jump").get();
        finishPageLoad(page); // a loaded page preloads the reward video
        idle(100);
        // hasRewardVideo turns true only after the finished load and 100 ms of looper time.
        assertTrue(page.hasRewardVideo());

        RewardVideoJs.RewardVideoJsInterface js =
                (RewardVideoJs.RewardVideoJsInterface) shadowOf(webView(page)).getJavascriptInterface("RewardVideoJs");
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // offline, the page's call (on the bridge's own thread) warns
        // Called from a new thread, as a JavaScript bridge call would be; join waits for it, and
        // idle(100) runs what it posted to the main thread, such as the toast.
        Thread bridge = new Thread(js::startRewardVideo);
        bridge.start();
        bridge.join();
        idle(100);
        assertEquals(page.getString(R.string.cmgame_sdk_net_error_text), ShadowToast.getTextOfLatestToast());
        // Network info restored so the next call passes the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(online);

        js.startRewardVideo();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the full-screen AD page
        // 3.5 s of looper time lets the AD page reach the point where it calls onAdShowSuccess in
        // the page.
        idle(3500);
        assertEquals("javascript:onAdShowSuccess()", shadowOf(webView(page)).getLastEvaluatedJavascript());
        // The report reaches StubServer from a background request, so the test polls
        // GameApi.reports for a game_ad report naming the game with action=23.
        waitFor("the reward reports", () -> GameApi.reports("game_ad").stream()
                .anyMatch(r -> r.contains("game_name=Color Jump") && r.contains("action=23")));
    }

    @Test
    public void interactionAdShowsAfterTheFirstDelayAndBackClosesItThenTheFeedAdShows() throws Exception {
        H5GameActivity page = openGame("tower_blocks").get();
        RewardVideoJs.RewardVideoJsInterface js =
                (RewardVideoJs.RewardVideoJsInterface) shadowOf(webView(page)).getJavascriptInterface("RewardVideoJs");
        js.setInteractionPosId("");
        // Each setInteractionPosId is followed by idle(100) so the page can load its ads before
        // the show calls.
        idle(100);
        ViewGroup adRoot = page.findViewById(R.id.image_ad_root);

        js.showInteractionAd(); // the first two requests of the day show nothing (firstinteractiondelay 2)
        js.showInteractionAd();
        assertEquals(View.GONE, adRoot.getVisibility());
        js.showInteractionAd(); // no feed ad: the interaction ad shows instead
        assertEquals(View.VISIBLE, adRoot.getVisibility());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, adRoot.getVisibility());
        // Back closed only the ad view: the activity keeps running and no dialog opened, so the
        // exit dialog did not appear.
        assertTrue(!page.isFinishing() && ShadowDialog.getLatestDialog() == null);

        CmGameSdk.INSTANCE.getGameAppInfo().getConfig().setGameAdId("feed-1"); // a host that sets a feed ad id
        js.setInteractionPosId(""); // probability 0: the feed ad loads and is tried first
        idle(100);
        js.showInteractionAd(); // the daily delay of 1
        js.showInteractionAd();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With a feed ad id set, the second request shows the feed ad as a dialog while the
        // interaction view stays hidden.
        assertEquals(View.GONE, adRoot.getVisibility());
    }

    @Test
    public void bannerShowsOnceLoadedAndHides() throws Exception {
        H5GameActivity page = openGame("tower_blocks").get();
        RewardVideoJs.RewardVideoJsInterface js =
                (RewardVideoJs.RewardVideoJsInterface) shadowOf(webView(page)).getJavascriptInterface("RewardVideoJs");
        ViewGroup banner = page.findViewById(R.id.banner_container);
        js.showBanner(); // nothing loaded yet: loads one
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
        // A second call after the load shows the container, with the loaded ad's view as its first
        // child.
        js.showBanner();
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("AD", ((TextView) banner.getChildAt(0)).getText().toString());
        js.hideBanner();
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void exitDialogOffersUnplayedGamesAndStartsTheChosenOne() throws Exception {
        ActivityController<H5GameActivity> controller = openGame("bubble_pop");
        H5GameActivity page = controller.get();
        // Back on the game page opens the exit dialog instead of finishing.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup games = dialog.findViewById(R.id.exit_game_list);
        List<String> names = new ArrayList<>();
        View wordLink = null;
        for (int i = 0; i < games.getChildCount(); i++) {
            String name = ((TextView) games.getChildAt(i).findViewById(R.id.game_name)).getText().toString();
            names.add(name);
            // Each row's game_name text is collected, and the Word Link row kept for the click
            // below.
            if (name.equals("Word Link")) wordLink = games.getChildAt(i);
        }
        assertEquals(GameApi.gameCount(), names.size()); // the "common" group: every game the SDK knows
        assertNotNull(wordLink);

        wordLink.performClick();
        assertTrue(page.isFinishing());
        // Choosing a game finishes this page and starts the game page of word_link.
        startedGamePage("word_link");
    }

    @Test
    public void playTimeReachesTheListenerOnLeaving() throws Exception {
        final List<String> played = new ArrayList<>();
        // Added after GameTestSupport cleared older listeners, so only this test's report lands in
        // played.
        CmGameSdk.INSTANCE.setGameStateListener((gameId, seconds) -> played.add(gameId + ":" + seconds));
        // Taken before openGame so the measured time covers everything the page counts.
        long opened = SystemClock.uptimeMillis();
        H5GameActivity page = openGame("space_rush").get(); // its loading animation lets the clock run too
        idle(42000);
        // Integer division drops the fraction: 42 950 ms of looper time gives 42, which the report
        // must match exactly.
        long seconds = (SystemClock.uptimeMillis() - opened) / 1000;
        assertTrue(seconds >= 42);

        page.findViewById(R.id.close_button_new).performClick();
        // Leaving goes through the close button and then the exit dialog's leave button; the
        // report is checked right after, without idling.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_leave).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, played.size());
        assertEquals("space_rush:" + seconds, played.get(0));
    }
}
