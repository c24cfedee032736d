/*
 * Drives the launch flow under Robolectric against the stub back end. CleanerADStartActivity asks
 * the back end and then opens CleanerStartActivity on a first launch or HomeActivity on later
 * ones. Robolectric does not follow started activities, so each test takes the captured intent and
 * builds the next screen itself. The tests check the settings stored from the back end's answers,
 * the started service, the token and the tab count that results. The review version set on the
 * stub persists across tests and is reset in tearDown.
 */
package com.lorvaria.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.DeviceUtils;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.UserPrefs;
import com.lorvaria.cleaner.withdraw.WithdrawActivity;
import com.lorvaria.stub.CleanerApi;
import com.lorvaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The start, from the launcher through the app's own wiring to the screen it settles on. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The launcher's answers come from the stub back end, so it must be running first.
        StubServer.ensureRunning();
        // HomeActivity's money float bobs forever: frames come only as the clock is moved
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every requested permission so the launch reads device data without a denial
        // branch.
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    @After
    public void tearDown() {
        // Clears any review version set by a test, so later launches are not treated as under
        // review.
        CleanerApi.setVersionInReview(-1);
    }

    @Test
    public void firstLaunchShowsSplashAdThenStartScreenAndHomeWithExtraTabs() throws Exception {
        // A fresh application has the first-launch flag unset, so the launcher goes to the start
        // screen rather than Home.
        final Activity launcher = Robolectric.buildActivity(CleanerADStartActivity.class).setup().get();
        TextView name = launcher.findViewById(R.id.activity_start_name);
        assertEquals("Cleaner V1.0.9", name.getText().toString());
        // the audit status allows ads: the splash ad fills its container, then ends and the app moves on
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return launcher.isFinishing();
            }
        });
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CleanerStartActivity.class.getName(), next.getComponent().getClassName());
        // The launcher also starts the main service with the user broadcast action.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanerMainService.ACTION_USERBROADCAST, service.getAction());
        assertFalse(SettingsUtils.isFirstLaunch(app));
        assertTrue(SettingsUtils.isNewInstall(app));
        assertTrue(SettingsUtils.isShowAd(app));
        // The stub derives both the AB group and the token from this id, so the expected values
        // can be computed from it.
        final String imei = DeviceUtils.getImei(app);
        // The AB tags arrive asynchronously after the launcher has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SettingsUtils.getAbTags(app).isEmpty();
            }
        });
        assertEquals(CleanerApi.abGroup(imei), UserPrefs.getHomeType());
        assertTrue(SettingsUtils.isXmFirstDay(app));

        // The start screen is built from the launcher's intent, and its button yields the Home
        // intent.
        Activity start = Robolectric.buildActivity(CleanerStartActivity.class, next).setup().get();
        start.findViewById(R.id.cleaner_start_button).performClick();
        Intent home = shadowOf(start).getNextStartedActivity();
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Four tabs because the audit status allows ads and money features.
        assertEquals(4, ((TabLayout) homeActivity.findViewById(R.id.tab_layout)).getTabCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !UserPrefs.getToken().isEmpty();
            }
        });
        assertEquals(CleanerApi.tokenOf(imei), UserPrefs.getToken());
        assertFalse(UserPrefs.getDistinctId().isEmpty());
    }

    @Test
    public void firstLaunchWithTheBackEndUnreachableGoesToTheStartScreenWithoutAds() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. The socket is closed when this block ends, so
        // nothing listens there, and requests that go through the proxy setting fail to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            final Activity launcher = Robolectric.buildActivity(CleanerADStartActivity.class).setup().get();
            waitFor(launcher::isFinishing);
            assertEquals(CleanerStartActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
            assertNotNull(shadowOf(app).getNextStartedService());
            assertFalse(SettingsUtils.isShowAd(app));
        } finally {
            // Restores the proxy port so the following tests reach the back end again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void laterLaunchUnderReviewGoesHomeWithoutAdAndWithTwoTabs() throws Exception {
        // Marks the stub as reviewing this version, which turns off ads and money features for the
        // launch.
        CleanerApi.setVersionInReview(109);
        Activity home = laterLaunchToHome();
        assertFalse(SettingsUtils.isShowAd(app));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
        // no money features: the profile tab hides the withdraw entry, the new-user guide is inline, not the reward dialog
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_withdraw).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_tips_layout).getVisibility());
        // No reward dialog was shown, because money features are off.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterLaunchAllowingAdsShowsTheWithdrawEntryOnTheProfileTab() throws Exception {
        final Activity home = laterLaunchToHome();
        ((ViewPager) home.findViewById(R.id.content_layout)).setCurrentItem(3);
        waitFor(() -> home.findViewById(R.id.tv_withdraw) != null);
        View withdraw = home.findViewById(R.id.tv_withdraw);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        withdraw.performClick();
        assertEquals(WithdrawActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A later launch: the launcher asks the back end, then opens Home, which is started here. */
    private Activity laterLaunchToHome() throws Exception {
        // With the first-launch flag cleared, the launcher routes straight to Home.
        SettingsUtils.setFirstLaunch(app, false);
        final Activity launcher = Robolectric.buildActivity(CleanerADStartActivity.class).setup().get();
        waitFor(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Moves the clock so Home's frames and pager pages are laid out before the caller reads
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    /** Idles the main looper (moving its clock) until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock by 100 ms and sleeps 50 ms of real time so
        // background threads can finish. After 200 rounds the clock has moved 20 s, and the final
        // call decides pass or fail.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }
}
