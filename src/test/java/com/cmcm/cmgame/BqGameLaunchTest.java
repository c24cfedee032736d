/*
 * Checks that a bqgame launch string given to LaunchHelper starts the game page of the named game,
 * with its url, its title and an account on its GameJs bridge, and that an unknown game id starts
 * nothing. Both tests wait for the game list from StubServer first, so the SDK knows the game ids
 * before the launch.
 */
package com.cmcm.cmgame;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmgame.activity.GameJs;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.obraren.sceneadsdk.launch.LaunchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BqGameLaunchTest extends GameTestSupport {
    @Test
    public void bqgameLaunchOpensTheGamePageOfThatGame() throws Exception {
        waitForGameList();
        assertTrue(LaunchHelper.launch(app, "{\"type\":\"bqgame\",\"param\":{\"gameId\":\"snake_run\"}}"));

        // Robolectric records started activities without creating them, so the page is built by
        // hand from the intent the launch started.
        H5GameActivity page = Robolectric.buildActivity(H5GameActivity.class, startedGamePage("snake_run")).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals("http://games.cmgame.example/h5/snake_run/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Snake Run", ((TextView) page.findViewById(R.id.text_game_name)).getText().toString());

        // the page's bridge sees the account the stand-in handed out at init; initAccount drops it
        GameJs.GameJsInterface js = (GameJs.GameJsInterface) shadowOf(webView).getJavascriptInterface("GameJs");
        // The bridge turns non-anonymous only after the account request answers on another path,
        // so the test polls instead of asserting at once.
        waitFor("the SDK account", () -> !js.isAnonymous());
        assertTrue(js.getGameToken().startsWith("gt-"));
        CmGameSdk.INSTANCE.initAccount();
        assertTrue(js.isAnonymous());
        assertEquals("", js.getGameToken());
    }

    @Test
    public void unknownGameOpensNothing() throws Exception {
        waitForGameList();
        // launch still returns true for an unknown id; the check is that no activity was started
        // and the SDK reports the game as absent.
        assertTrue(LaunchHelper.launch(app, "{\"type\":\"bqgame\",\"param\":{\"gameId\":\"no_such_game\"}}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(CmGameSdk.INSTANCE.isGameExist("no_such_game"));
    }
}
