/*
 * Robolectric tests of LaunchHelper.launch, which takes a JSON message with a type and an optional
 * param, starts the matching page or dialog, and returns whether it handled the message. The
 * helper launch() checks both the return value and the class of the next started activity, so each
 * call consumes one started intent. Messages that are not handled must return false and start
 * nothing.
 */
package com.obraren.sceneadsdk.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.WinningDialog.GeneralWinningDialog;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;
import com.obraren.sceneadsdk.lockscreen.LockScreenSettingsActivity;
import com.obraren.sceneadsdk.luck_reversal.LuckyReversalActivity;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.news.home.NewsHomeActivity;
import com.obraren.sceneadsdk.news_video.VideoNewsHomeActivity;
import com.obraren.sceneadsdk.offerwall.OfferwallActivity;
import com.obraren.sceneadsdk.signInDialog.SignInDialog;
import com.obraren.sceneadsdk.util.device.DeviceUtils;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;
import com.obraren.sceneadsdk.withdraw.WithdrawActivity;
import com.obraren.sceneadsdk.zjtxSignInDialog.ZjtxSignInDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app key given here is the one the tuia activity page URL must carry as appKey.
        SdkManager.init(app, new SdkParams().setTuiaAppKey("tuia-key"));
    }

    /** Launches the JSON through the chain; returns the activity intent it started. */
    private Intent launch(String json, Class<? extends Activity> expected) {
        // The JSON doubles as the failure message, so a failing assertion names the message that
        // caused it.
        assertTrue(json, LaunchHelper.launch(app, json));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(json, expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachPageTypeOpensItsPage() {
        launch("{\"type\":\"news\"}", NewsHomeActivity.class);
        launch("{\"type\":\"video\"}", VideoNewsHomeActivity.class);
        launch("{\"type\":\"exchange\"}", WithdrawActivity.class);
        launch("{\"type\":\"luckReversal\"}", LuckyReversalActivity.class);
        Intent locker = launch("{\"type\":\"lockerSetting\"}", LockScreenSettingsActivity.class);
        Activity settings = Robolectric.buildActivity(LockScreenSettingsActivity.class, locker).setup().get();
        ((Switch) settings.findViewById(R.id.scenesdk_lockscreen_switch)).setChecked(true);
        // Turning the switch on must persist, as read back by isLockScreenEnabled.
        assertTrue("the switch is saved", LockScreenSettingsActivity.isLockScreenEnabled(app));
        launch("{\"type\":\"wall\"}", OfferwallActivity.class);
        // The external type reuses the offer wall, with its own placement extra.
        assertEquals("external", launch("{\"type\":\"external\"}", OfferwallActivity.class).getStringExtra("placement"));
        assertEquals(SceneUrls.IDIOM, launch("{\"type\":\"idiom_answer\"}", CommonWebViewActivity.class).getStringExtra("htmlUrl"));
        // Params are appended to the page URL as a query string, e.g. start_from=push for the sign
        // page.
        assertEquals(SceneUrls.SIGN + "?start_from=push",
                launch("{\"type\":\"scenesdk_sign\",\"param\":{\"start_from\":\"push\"}}", CommonWebViewActivity.class).getStringExtra("htmlUrl"));
        assertEquals(SceneUrls.TUIA + "?slotId=301",
                launch("{\"type\":\"tuia\",\"param\":{\"slotId\":\"301\"}}", CommonWebViewActivity.class).getStringExtra("htmlUrl"));

        Intent tuiaPage = launch("{\"type\":\"tuia_activity_page\",\"param\":{\"slotId\":\"302\"}}", CommonWebViewActivity.class);
        // The built URL carries the app key from setUp, the slot id and this device's id.
        assertEquals("https://engine.seefarger.com/index/activity?appKey=tuia-key&adslotId=302&userId=" + DeviceUtils.getDeviceId(app),
                tuiaPage.getStringExtra("htmlUrl"));
        // Each default is the opposite of the expected value, so a missing extra fails.
        assertFalse(tuiaPage.getBooleanExtra("withHead", true));
        assertTrue(tuiaPage.getBooleanExtra("controlPageBack", false));
    }

    @Test
    public void dialogTypesShowTheirConfig() {
        // Param type 1 picks ZjtxSignInDialog and type 0 picks SignInDialog; the config object is
        // passed on as a JSON string.
        Intent zjtx = launch("{\"type\":\"signInDialog\",\"param\":{\"type\":1,\"config\":{\"title\":\"连签\"}}}", ZjtxSignInDialog.class);
        assertEquals("{\"title\":\"连签\"}", zjtx.getStringExtra("configString"));
        launch("{\"type\":\"signInDialog\",\"param\":{\"type\":0,\"config\":{}}}", SignInDialog.class);
        Intent general = launch("{\"type\":\"generalDialog\",\"param\":{\"config\":{\"title\":\"中奖\",\"content\":\"恭喜\",\"coin\":50}}}",
                GeneralWinningDialog.class);
        Activity dialog = Robolectric.buildActivity(GeneralWinningDialog.class, general).setup().get();
        assertEquals("中奖", ((TextView) dialog.findViewById(R.id.scenesdk_dialog_title)).getText().toString());
        // The content joins the text and the coin with " +".
        assertEquals("恭喜 +50", ((TextView) dialog.findViewById(R.id.scenesdk_dialog_content)).getText().toString());

        // these two acted and reported "not handled" before
        Intent qzx = launch("{\"type\":\"qzxSignInDialog\",\"param\":{\"title\":\"签到\",\"coin\":20}}", SignInDialog.class);
        // Here the whole param serves as the dialog config.
        assertTrue(qzx.getStringExtra("configString").contains("\"coin\":20"));
        launch("{\"type\":\"jddFirstDialog\"}", GeneralWinningDialog.class);
        // A second first-time dialog still reports handled, but it starts nothing.
        assertTrue(LaunchHelper.launch(app, "{\"type\":\"jddFirstDialog\"}"));
        assertNull("the first-time dialog shows once", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingParamsAndUnknownTypesAreNotHandled() {
        // Types that need a param fail without one, as does a tuia activity page without a slot
        // id; unknown types, the novel type without a key in SdkParams, and text that is not JSON
        // are not handled either.
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"webview\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"generalDialog\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"signInDialog\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"miniprogram\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"share_miniprogram\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"tuia_activity_page\",\"param\":{}}"));
        assertFalse("no novel key", LaunchHelper.launch(app, "{\"type\":\"novel\"}"));
        assertFalse(LaunchHelper.launch(app, "{\"type\":\"nothing\"}"));
        assertFalse(LaunchHelper.launch(app, "not json"));
        // None of the refused messages started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A mini program message with both a source id and a path is handled.
        assertTrue(LaunchHelper.launch(app, "{\"type\":\"miniprogram\",\"param\":{\"sourceId\":\"gh_1\",\"path\":\"pages/index\"}}"));
    }
}
