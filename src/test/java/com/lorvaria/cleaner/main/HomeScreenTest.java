/*
 * Drives HomeActivity under Robolectric against the stub back end. Each test feeds it a fake
 * phone: launcher apps, memory figures, running processes, photos in DCIM, and locked or blocked
 * apps. It then reads the texts the first tab's cards derive from that phone. setUp clears the
 * singletons and the event bus before every test. Each test then calls startHome and polls with
 * waitForCards or StartFlowTest.waitFor, because the cards fill in from background work and from
 * frames that only come as the looper clock moves. card(home, i) reads cards by position, so every
 * expected text depends on the back end's card order.
 */
package com.lorvaria.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fafa.home.manager.AppLockDataManager;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.recommend.RecommendManager;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.utils.UserPrefs;
import com.lorvaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The home screen's first tab with its six cards, the new-user guide and the exit sequence. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Bytes in a mebibyte as a long, so 4000 * MB is 4,194,304,000 and does not overflow the int
     * range (2,147,483,647) as int arithmetic would.
     */
    private static final long MB = 1024L * 1024;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The launcher and the cards ask the stub back end for their answers, so it must be up
        // before any activity is built.
        StubServer.ensureRunning();
        // With frames paused, layout and animations run only when a test moves the main looper's
        // clock, as startHome and waitFor do.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // each test has a new application: the managers the cards use are made again for it
        for (Class<?> c : new Class<?>[]{AppLockDataManager.class,
                com.lorvaria.cleaner.notificationListen.NotificationListenManager.class}) {
            // If a manager stops keeping its singleton in a static field named instance,
            // getDeclaredField throws NoSuchFieldException and every test here fails in setUp.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // and a new event bus: the activities of earlier tests stay registered on the old one
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Grants every permission the manifest requests, so the permission-gated paths of the
        // cards run instead of their denied branches.
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(self.requestedPermissions);
    }

    /**
     * Installs apps in the half-open range [from, to), each with a launcher ResolveInfo so it
     * appears in a launcher query; installApps(10, 20) adds app10 to app19 and leaves app0 to app9
     * in place.
     */
    private void installApps(int from, int to) {
        for (int i = from; i < to; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.name = "App " + i;
            info.applicationInfo.sourceDir = "/data/app/" + info.packageName + ".apk";
            shadowOf(app.getPackageManager()).installPackage(info);
            android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
            launcher.activityInfo = new android.content.pm.ActivityInfo();
            launcher.activityInfo.packageName = info.packageName;
            launcher.activityInfo.name = info.packageName + ".Main";
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
    }

    /**
     * The boost card is expected to show the used share, (total - avail) / total: 4000 MB total
     * with 1000 MB free gives 75%, and with 2000 MB free gives 50%.
     */
    private void setMemory(long total, long avail) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        shadowOf(am).setMemoryInfo(info);
    }

    /**
     * setup() runs create through resume, but with frames paused nothing is laid out or paged
     * until the 200 ms idle below.
     */
    private HomeActivity startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class));
        HomeActivity home = controller.setup().get();
        // frames (layout, the pager's pages) come as the clock moves
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return home;
    }

    /**
     * Fails with ClassCastException if the view is not a TextView and with NullPointerException if
     * the card has no view with that id; a null text comes back as "null".
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Polls like StartFlowTest.waitFor, but on timeout it replaces the bare failure with the
     * current texts of cards 0, 1, 2, 4 and 5. This shows which card did not update. The ad card
     * is left out, and the reading assumes the default card order.
     */
    private static void waitForCards(HomeActivity home, Callable<Boolean> condition) throws Exception {
        try {
            StartFlowTest.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("cards: " + text(card(home, 0), R.id.title) + " | " + text(card(home, 1), R.id.tv_app_num)
                    + " | " + text(card(home, 2), R.id.tv_notification_num) + " | " + text(card(home, 4), R.id.title)
                    + " | " + text(card(home, 5), R.id.finish_hint) + " | " + text(card(home, 5), R.id.app_num_tv));
        }
    }

    /**
     * Positions follow the back end's order. With the default order, 0 is boost, 1 app manager, 2
     * notification, 3 ad, 4 photo and 5 app lock.
     */
    private static View card(HomeActivity home, int index) {
        return ((ViewGroup) home.findViewById(R.id.home_card_container)).getChildAt(index);
    }

    @Test
    public void firstTabCardsShowStatesComputedFromThePhone() throws Exception {
        // With the guide off, neither the inline tips nor the reward dialog covers the cards.
        SettingsUtils.setNewUserGuideEnabled(app, false);
        installApps(0, 10);
        setMemory(4000 * MB, 1000 * MB);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Two running processes for the boost card to list.
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.app1", 101, new String[]{"com.example.app1"}));
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.app2", 102, new String[]{"com.example.app2"}));
        shadowOf(am).setProcesses(processes);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.mkdirs() || dcim.isDirectory());
        // Three files with identical bytes and one different file; the photo card is expected to
        // offer deleting 2 duplicates out of the three copies.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            write(new File(dcim, name), "same photo");
        }
        write(new File(dcim, "d.jpg"), "another photo");
        AppLockDataManager.getInstance(app).reload();
        // Locking app3 is what makes the app-lock card report one protected app.
        AppLockDataManager.getInstance(app).setLocked("com.example.app3", true);

        final HomeActivity home = startHome();
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.home_card_container)).getChildCount());
        // Each card fills from its own work, so all five texts are awaited together.
        waitForCards(home, new Callable<Boolean>() {
            public Boolean call() {
                return text(card(home, 0), R.id.title).startsWith("75%")
                        && text(card(home, 1), R.id.tv_app_num).equals("1")
                        && text(card(home, 2), R.id.tv_notification_num).equals("10")
                        && text(card(home, 4), R.id.title).contains("删除2张重复相片")
                        && text(card(home, 5), R.id.finish_hint).equals("正在保护1个应用隐私");
            }
        });
        // The full title once the prefix has appeared: 3000 of 4000 MB used.
        assertEquals("75%内存已使用", text(card(home, 0), R.id.title));
        // Two icons, one per running process set above.
        assertEquals(2, ((ViewGroup) card(home, 0).findViewById(R.id.imageLayout)).getChildCount());
        assertEquals(1, ((ViewGroup) card(home, 1).findViewById(R.id.imageLayout)).getChildCount());
        assertEquals(3, ((ViewGroup) card(home, 4).findViewById(R.id.imageLayout)).getChildCount());
        // Card 3 holds the ad slot, whose first child is expected to read "AD" from the back end's
        // answer.
        ViewGroup ad = card(home, 3).findViewById(R.id.fly_ad_container);
        assertEquals(View.VISIBLE, card(home, 3).getVisibility());
        assertEquals("AD", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void cardsFollowTheBackEndsOrder() throws Exception {
        SettingsUtils.setNewUserGuideEnabled(app, false);
        // Only three cards are named; the rest follow them, which puts app manager fourth while
        // the count stays six.
        com.lorvaria.stub.CleanerApi.setHomeCardOrder("photo", "appLock", "boost");
        try {
            final HomeActivity home = startHome();
            StartFlowTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return card(home, 0).findViewById(R.id.no_photo_layout) != null;
                }
            });
            assertNotNull(card(home, 1).findViewById(R.id.protect_btn));
            assertNotNull(card(home, 2).findViewById(R.id.finish_hint));
            assertNotNull(card(home, 3).findViewById(R.id.btn_app_manager));
            assertEquals(6, ((ViewGroup) home.findViewById(R.id.home_card_container)).getChildCount());
        } finally {
            // Restores the default order even when an assertion fails, since the other tests index
            // cards by it.
            com.lorvaria.stub.CleanerApi.setHomeCardOrder("boost", "appManager", "notification", "ad", "photo", "appLock");
        }
    }

    @Test
    public void cardClickOpensItsScreenAndARevisitedCardUpdatesAgain() throws Exception {
        SettingsUtils.setNewUserGuideEnabled(app, false);
        installApps(0, 10);
        setMemory(4000 * MB, 1000 * MB);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.mkdirs() || dcim.isDirectory());
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            write(new File(dcim, name), "same photo");
        }
        // the photo scan waits in this queue, so the tab is left while it is still running
        final List<Runnable> scans = new ArrayList<>();
        // Every AsyncTask executed from here on is queued in scans instead of running. This is why
        // the first wait below leaves out the photo card's title.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        final HomeActivity home = startHome();
        waitForCards(home, new Callable<Boolean>() {
            public Boolean call() {
                return text(card(home, 1), R.id.tv_app_num).equals("1") && text(card(home, 0), R.id.title).startsWith("75%")
                        && text(card(home, 2), R.id.tv_notification_num).equals("10") && text(card(home, 5), R.id.app_num_tv).equals("2");
            }
        });
        // Both clicks are checked in this order because getNextStartedActivity pops the oldest
        // queued intent.
        card(home, 1).findViewById(R.id.btn_app_manager).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lorvaria.cleaner.appmanager.AppManagerActivity", opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        card(home, 2).findViewById(R.id.btn_notification_manager).performClick();
        assertEquals("com.lorvaria.cleaner.notificationListen.NotificationManagerActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the tab is left and revisited: the cards take the phone's new state, the photo scan starts again
        installApps(10, 20);
        setMemory(4000 * MB, 2000 * MB);
        final ViewPager pager = home.findViewById(R.id.content_layout);
        // Leaving for tab 1 and returning to tab 0 is what makes the cards recompute.
        pager.setCurrentItem(1);
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        pager.setCurrentItem(0);
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two queued scans: one from the first showing of the tab and one from the
                // revisit.
                return scans.size() == 2;
            }
        });
        // Each scan runs on its own thread and is joined before the next starts, so they never
        // overlap. Their results reach the cards through the main looper during the next wait.
        for (Runnable scan : scans) {
            Thread worker = new Thread(scan);
            worker.start();
            worker.join();
        }
        // After the revisit: 2000 of 4000 MB used gives 50%, and the app-lock card's app count
        // goes from 2 to 4 with ten more apps installed.
        waitForCards(home, new Callable<Boolean>() {
            public Boolean call() {
                return text(card(home, 1), R.id.tv_app_num).equals("3") && text(card(home, 0), R.id.title).startsWith("50%")
                        && text(card(home, 4), R.id.title).contains("删除2张重复相片") && text(card(home, 5), R.id.app_num_tv).equals("4");
            }
        });
        // a lock and a blocked app set now reach the app-lock and notification cards
        AppLockDataManager.getInstance(app).setLocked("com.example.app3", true);
        // Blocking app1 is expected to take the notification card's count from 10 to 9.
        com.lorvaria.cleaner.notificationListen.NotificationListenManager.getInstance(app).setBlocked("com.example.app1", true);
        waitForCards(home, new Callable<Boolean>() {
            public Boolean call() {
                return text(card(home, 5), R.id.finish_hint).equals("正在保护1个应用隐私")
                        && text(card(home, 2), R.id.tv_notification_num).equals("9");
            }
        });
    }

    @Test
    public void firstDayAnswerShowsTheRewardDialogWhichClaimsTheRewardOnce() throws Exception {
        // the start's answers: the AB test says it is the user's first day, the audit status allows money features
        final android.app.Activity launcher = Robolectric.buildActivity(CleanerADStartActivity.class).setup().get();
        // Both conditions are needed: the launcher finishing and the first-day flag stored from
        // the AB answer.
        StartFlowTest.waitFor(() -> launcher.isFinishing() && SettingsUtils.isXmFirstDay(app));
        final HomeActivity home = startHome();
        // The token appears once the home screen has logged in; the reward dialog is expected to
        // be showing by then.
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !UserPrefs.getToken().isEmpty();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.new_user_reward_receive).performClick();
        assertFalse(dialog.isShowing());
        // Claiming the reward also moves the pager to tab 1 and turns the guide off for good.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.content_layout)).getCurrentItem());
        assertFalse(SettingsUtils.shouldShowNewUserGuide(app));
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("领取成功");
            }
        });
        // A second home screen leaves the same dialog as the latest one, so no new reward dialog
        // appeared: the reward is offered once.
        startHome();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newUserGuideInlineModePointsAtJunkCleanAndOpensIt() throws Exception {
        // The guide is left enabled here, so the inline tips show instead of the cards being
        // uncovered.
        final HomeActivity home = startHome();
        final View tips = home.findViewById(R.id.home_tips_layout);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // The flag is cleared as soon as the guide is shown, so it will not show on a later start.
        assertFalse(SettingsUtils.shouldShowNewUserGuide(app));
        final View button = home.findViewById(R.id.home_junk_clean_btn);
        final View hint = home.findViewById(R.id.home_tips_iv);
        // That view becomes visible only after frames have run, and after that the button's
        // position is measured.
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.home_old_yjjc_iv).getVisibility() == View.VISIBLE;
            }
        });
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The hint is aligned to the button's window x within half a pixel and takes the button's
        // width.
        assertEquals(at[0], hint.getX(), 0.5f);
        assertEquals(button.getWidth(), hint.getLayoutParams().width);
        // Back is swallowed while the guide is up.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        hint.performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("com.lorvaria.cleaner.junkclean.JunkCleanActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheRecommendationThenTheExitTipThenExits() throws Exception {
        SettingsUtils.setNewUserGuideEnabled(app, false);
        HomeActivity home = startHome();
        // Scene 7 is flagged so that the first back press has a recommendation to show.
        RecommendManager.getInstance().setShouldShow(7, true);
        // The first back shows the recommendation instead of exiting; -2 is the scene the test
        // expects to be recorded.
        home.onBackPressed();
        assertEquals(-2, RecommendManager.getInstance().getLastShownScene());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The second back only shows the exit tip.
        assertEquals(app.getString(R.string.main_activity_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The third back finishes, and the last statistics event recorded is the exit monitor.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        List<String> events = StatisticsUtils.getRecentEvents();
        assertTrue(events.get(events.size() - 1).startsWith("exit_app_monitor"));
    }

    @Test
    public void moneyFloatTabEventAndTabExtraSwitchTheExtraTabs() throws Exception {
        SettingsUtils.setNewUserGuideEnabled(app, false);
        // With ads allowed, the pager has four pages and the money float shows.
        SettingsUtils.setShowAd(app, true);
        HomeActivity home = startHome();
        final ViewPager pager = home.findViewById(R.id.content_layout);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.money_tab_float).getVisibility());
        // The count rises each time the float is shown, so it is 1 after the first start.
        assertEquals(1, SettingsUtils.getMoneyFloatShowCount(app));
        // The event goes to the bus reset in setUp, so only this home screen receives it.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.lorvaria.cleaner.main.event.TabSwitchEvent(2));
        StartFlowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 2;
            }
        });
        Intent again = new Intent(app, HomeActivity.class).putExtra("tab", 1);
        // A tab extra in a new intent switches the page directly, and showing tab 1 again raises
        // the float count to 2.
        home.onNewIntent(again);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, SettingsUtils.getMoneyFloatShowCount(app));
        // After the count is raised to 4 by hand, leaving and re-entering tab 1 leaves the float
        // hidden.
        SettingsUtils.increaseMoneyFloatShowCount(app);
        SettingsUtils.increaseMoneyFloatShowCount(app);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertEquals(View.GONE, home.findViewById(R.id.money_tab_float).getVisibility());
    }

    @Test
    public void finishedUpdateDownloadOpensTheInstaller() throws Exception {
        SettingsUtils.setNewUserGuideEnabled(app, false);
        startHome();
        File apk = new File(app.getExternalFilesDir(null), "update/cleaner.apk");
        assertTrue(apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory());
        write(apk, "apk");
        // A download event whose flag is false is ignored: no toast.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.lorvaria.cleaner.update.ApkDownloadEvent(false, apk.getAbsolutePath()));
        assertEquals(0, ShadowToast.shownToastCount());
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.lorvaria.cleaner.update.ApkDownloadEvent(true, apk.getAbsolutePath()));
        // Runs the work the true event posted to the main thread before the toast and intent are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("准备安装", ShadowToast.getTextOfLatestToast());
        // The installer is started through the application, so it carries FLAG_ACTIVITY_NEW_TASK
        // along with ACTION_VIEW and the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Writes the text as UTF-8 bytes; identical strings give byte-identical files, which is what
     * makes photos duplicates.
     */
    private static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
