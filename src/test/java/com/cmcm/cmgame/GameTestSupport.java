/*
 * Base class for the game SDK tests: before every test it makes sure StubServer runs, initialises
 * the scene SDK once per Application and the game SDK with BqGameHelper's ids, and grants the
 * phone permissions. Its static helpers run the Robolectric main looper until a condition holds or
 * move its clock, and its instance helpers check and open the game page the SDK started. Tests
 * that need a game id call waitForGameList first; openGame does so itself.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.lorvaria.stub.StubServer;
import com.obraren.sceneadsdk.ad.loader.bqgame.BqGameHelper;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the game SDK tests: the stand-in, the scene SDK and the game SDK initialised as BqGameHelper does. */
abstract class GameTestSupport {
    Application app;

    @Before
    public void initGameSdk() {
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        // Compared by identity, so a new Application gets a fresh init while a repeated call on
        // the same one is skipped.
        if (SdkManager.getApplicationContext() != app) {
            SdkManager.init(app, new SdkParams().setChannel("test")); // the app's Application normally does this
        }
        // BqGameHelper initialises once per process; each Robolectric test has a new Application, so init again here
        CmGameAppInfo appInfo = new CmGameAppInfo();
        appInfo.setAppId(BqGameHelper.GAME_APP_ID);
        appInfo.setBaseUrl(BqGameHelper.GAME_BASE_URL);
        CmGameAppInfo.Config config = new CmGameAppInfo.Config();
        config.setRewardVideoId(BqGameHelper.REWARD_VIDEO_ID);
        config.setBannerId(BqGameHelper.BANNER_ID);
        config.setInteractionId(BqGameHelper.INTERACTION_ID);
        appInfo.setConfig(config);
        // The three-argument callback given here does nothing.
        CmGameSdk.INSTANCE.init(app, appInfo, (context, url, view) -> { }, true);
        // CmGameSdk.INSTANCE outlives each test, so a listener from an earlier test is dropped;
        // the play-time test counts on exactly one report.
        CmGameSdk.INSTANCE.clearGameStateListener();
        // Granted up front so checks for these two permissions succeed without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper run (and time pass) until the condition holds, at most 10 s of real time. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, since the looper's clock is not real time; the
        // condition is checked before idling, so one already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            // The short sleep lets background threads, such as network replies, post their results
            // before the next pass.
            Thread.sleep(20);
        }
    }

    /** The list fetched from the stand-in has reached the SDK. */
    static void waitForGameList() throws Exception {
        // The list size must equal GameApi.gameCount, so a list still missing games keeps the wait
        // going.
        waitFor("the game list", () -> com.cmcm.cmgame.ad.data.AdManager.getGameAdInfo() != null
                && CmGameSdk.INSTANCE.getGameList().size() == com.lorvaria.stub.GameApi.gameCount());
    }

    /**
     * Moves the main looper's clock by millis and runs every task that falls due in that span,
     * which lets delayed steps in the page code run.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the app last started, which must be the game page of that game. */
    Intent startedGamePage(String gameId) {
        // getNextStartedActivity consumes the intent, so each started activity is checked once; a
        // later call gives the next one or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gameId, intent.getStringExtra("ext_game_id"));
        return intent;
    }

    /** Starts a game through the SDK and opens its page as the app would. */
    ActivityController<H5GameActivity> openGame(String gameId) throws Exception {
        waitForGameList();
        CmGameSdk.INSTANCE.startGameById(gameId);
        ActivityController<H5GameActivity> controller =
                Robolectric.buildActivity(H5GameActivity.class, startedGamePage(gameId)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
