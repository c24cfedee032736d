/*
 * Tests the boost page against processes placed in Robolectric's activity manager, where
 * ShadowProcessMemory makes each process use as many MB as its pid. setUp clears the AppManager
 * singleton, sets BoostManager state to 0, installs two user apps and one system app, and sets
 * four processes, one of them this app. openScanned opens the page the way PageNavigator does and
 * pumps the main looper until the scan fills the list. Each test then drives rows, popups,
 * dialogs, the service or the screen-off broadcast, and checks killed packages, records and
 * started intents. RecyclerView positions are one past getItems indexes, because row 0 holds the
 * CPU clean view.
 */
package com.lorvaria.cleaner.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.anim.CleanResultActivity;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.boost.view.BoostListAdapter;
import com.lorvaria.cleaner.main.CleanerMainService;
import com.lorvaria.cleaner.rating.RateGuideActivity;
import com.lorvaria.cleaner.setting.activity.BlankTaskIgnoreActivity;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The boost page on processes set in Robolectric's activity manager (pid N uses N MB). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class BoostActivityTest {
    /**
     * Sizes are in bytes; with the shadow, pid 90 gives 90 * MB = 94371840 bytes.
     */
    private static final long MB = 1024L * 1024;
    private Application app;
    private ShadowActivityManager shadowAm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every test starts from boost state 0, whatever an earlier test in the same process left.
        BoostManager.getInstance(app).setState(0);
        install("com.example.one", "One", false);
        install("com.example.two", "Two", false);
        install("com.android.sys", "Sys", true);
        shadowAm = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The page's own process (100 MB) must not appear; the other three give 90 + 40 + 30 = 160
        // MB in the scan.
        shadowAm.setProcesses(Arrays.asList(
                process(100, app.getPackageName()),
                process(40, "com.example.one"),
                process(90, "com.example.two"),
                process(30, "com.android.sys")));
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String pkg) {
        // The pid doubles as the memory in MB through ShadowProcessMemory; the uid is derived from
        // the pid so each process has its own.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.uid = 10000 + pid;
        return info;
    }

    /** Opens the page the way the home card does and waits for the full scan. */
    private ActivityController<BoostActivity> openScanned() throws InterruptedException {
        PageNavigator.openBoost(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class, intent).setup();
        View button = controller.get().findViewById(R.id.boost_clean_button);
        // the button is hidden from the scan's start (30100) to its end (30102)
        for (int i = 0; i < 500 && (button.getVisibility() != View.VISIBLE || adapter(controller.get()).getItems().isEmpty()); i++) {
            // the scan starts when the enter transition ends, or 500 ms after the page opens
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // The real sleep gives the scan's background work time to progress between looper
            // advances.
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        return controller;
    }

    private static BoostListAdapter adapter(BoostActivity activity) {
        return (BoostListAdapter) ((RecyclerView) activity.findViewById(R.id.boost_recycler)).getAdapter();
    }

    private static List<String> packages(BoostListAdapter adapter) {
        List<String> packages = new ArrayList<>();
        for (BoostItem item : adapter.getItems()) {
            packages.add(item.getPackageName());
        }
        return packages;
    }

    private static View row(BoostActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.boost_recycler);
        // The list is measured and laid out at 480x2000 on every call, so a holder exists for the
        // position even after the list changed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scanListsRunningAppsWithTheirMemoryLessThisApp() throws Exception {
        BoostActivity activity = openScanned().get();
        BoostListAdapter adapter = adapter(activity);
        // Largest first: two (90 MB), one (40 MB), then the system app (30 MB); this app's own
        // process is dropped.
        assertEquals(Arrays.asList("com.example.two", "com.example.one", "com.android.sys"), packages(adapter));
        assertEquals(90 * MB, adapter.getItems().get(0).getSize());
        // The system app is listed but not checked by default.
        assertFalse(adapter.getItems().get(2).isChecked());
        // The headline counts every listed app: 90 + 40 + 30 = 160.0 MB.
        assertEquals("160.0", ((TextView) activity.findViewById(R.id.boost_size)).getText().toString());
        assertEquals("MB", ((TextView) activity.findViewById(R.id.boost_unit)).getText().toString());
        // the button names the checked apps only (the system app is not checked)
        assertEquals("一键加速 130.0MB", ((TextView) activity.findViewById(R.id.boost_clean_button)).getText().toString());
    }

    @Test
    public void aClosedPageLeavesNoHandlerWithTheEngine() throws Exception {
        // Reads the engine's private handlers list, to show that the destroyed page removed its
        // handler.
        Field handlers = BoostEngine.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        openScanned().pause().stop().destroy();
        assertTrue(((List<?>) handlers.get(BoostEngine.getInstance(app))).isEmpty());
    }

    @Test
    public void boostKillsTheCheckedAppsRecordsTheCleanAndOpensTheResult() throws Exception {
        ActivityController<BoostActivity> controller = openScanned();
        BoostActivity activity = controller.get();
        ((CheckBox) row(activity, 1).findViewById(R.id.boost_item_check)).performClick();
        assertEquals("一键加速 40.0MB", ((TextView) activity.findViewById(R.id.boost_clean_button)).getText().toString());

        activity.findViewById(R.id.boost_clean_button).performClick();
        ShadowLooper.idleMainLooper();

        // The shadow keeps the last package passed to killBackgroundProcesses; here it is
        // com.example.one, the only user app still checked.
        assertEquals("com.example.one", shadowAm.getBackgroundPackage());
        assertTrue(SettingsUtils.getBoostCleanedTime() > 0);
        // The clean is written to the clean_log preferences as a record whose JSON holds "type":3.
        assertTrue(app.getSharedPreferences("clean_log", Context.MODE_PRIVATE).getString("records", "").contains("\"type\":3"));
        // The page finishes itself and starts CleanResultActivity, which shows the 40.0 MB freed.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        CleanResultActivity page = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals("已释放 40.0MB 内存", ((TextView) page.findViewById(R.id.clean_result_title)).getText().toString());
    }

    @Test
    public void popupIgnoresAnAppWhichTheNextScanAndTheIgnoreListShow() throws Exception {
        BoostActivity activity = openScanned().get();
        // Clicking the row itself, not its checkbox, opens the per-app popup; row 1 is
        // com.example.two.
        row(activity, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.boost_popup_ignore).performClick();
        assertTrue(AppManager.getInstance(app).isIgnored("com.example.two"));

        // A second openScanned builds a fresh activity, whose scan leaves out the ignored app.
        BoostActivity next = openScanned().get();
        assertEquals(Arrays.asList("com.example.one", "com.android.sys"), packages(adapter(next)));

        // The action bar item opens the ignore list page, whose first row shows the ignored app by
        // its label.
        next.findViewById(R.id.action_bar_item).performClick();
        Intent intent = shadowOf(next).getNextStartedActivity();
        BlankTaskIgnoreActivity ignoreList = Robolectric.buildActivity(BlankTaskIgnoreActivity.class, intent).setup().get();
        ListView list = ignoreList.findViewById(R.id.ignore_list);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Two", ((TextView) item.findViewById(R.id.ignore_app_name)).getText().toString());
        // Removing the app there takes it off AppManager's ignore set and empties the list
        // adapter.
        item.findViewById(R.id.ignore_app_remove).performClick();
        assertFalse(AppManager.getInstance(app).isIgnored("com.example.two"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void popupCleansOneAppAndTheForceStopIsWatchedByTheService() throws Exception {
        ActivityController<BoostActivity> controller = openScanned();
        BoostActivity activity = controller.get();
        // Row 2 is com.example.one; the popup's clean kills just that app and removes it from the
        // list without closing the page.
        row(activity, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.boost_popup_clean).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.one", shadowAm.getBackgroundPackage());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("com.example.two", "com.android.sys"), packages(adapter(activity)));

        row(activity, 1).performClick();
        // Force stop opens the app's system details page and starts CleanerMainService with
        // ACTION_BEGIN_LISTEN_FORCE, so the service can notice when the process is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.boost_popup_force_stop).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(CleanerMainService.ACTION_BEGIN_LISTEN_FORCE, watch.getAction());

        // The service runs with the watch intent; while com.example.two's process is still listed,
        // 600 ms pass with nothing started.
        Robolectric.buildService(CleanerMainService.class, watch).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Once only the system process remains, the service starts BoostActivity with
        // ACTION_DELETE_ONE; delivering that to the open page through newIntent drops
        // com.example.two from its list.
        shadowAm.setProcesses(Arrays.asList(process(30, "com.android.sys")));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        Intent deleteOne = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.ACTION_DELETE_ONE, deleteOne.getAction());
        controller.newIntent(deleteOne);
        assertEquals(Arrays.asList("com.android.sys"), packages(adapter(activity)));
    }

    @Test
    public void evenLaunchCountAsksForUsageAccessAndTheCpuRowOpensTheCpuPage() throws Exception {
        // Bumps the launch count once and asserts it is now even, the case in which the phone
        // boost entry shows the usage access dialog before any list exists.
        SettingsUtils.increaseLaunchCount(app);
        assertEquals(0, SettingsUtils.getLaunchCount() % 2);
        PageNavigator.openPhoneBoost(app);
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.usage_permission_deny));
        // Until the dialog is answered the RecyclerView has no adapter.
        assertNull(adapter(controller.get()));
        // Denying access still lets the page build its list.
        dialog.findViewById(R.id.usage_permission_deny).performClick();
        ShadowLooper.idleMainLooper();
        BoostActivity activity = controller.get();
        assertNotNull(adapter(activity));

        // Row 0 holds the CPU clean view; its button opens CpuActivity, whose app count line must
        // match the format filled with 2.
        row(activity, 0).findViewById(R.id.boost_cpu_clean).performClick();
        Intent cpu = shadowOf(app).getNextStartedActivity();
        CpuActivity page = Robolectric.buildActivity(CpuActivity.class, cpu).setup().get();
        assertEquals(app.getString(R.string.cpu_apps_format, 2), ((TextView) page.findViewById(R.id.cpu_apps)).getText().toString());
    }

    @Test
    public void confirmSheetAsksForUsageAccessAndComesBackOnceGranted() throws Exception {
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // MODE_IGNORED leaves the app without usage access, so the confirm sheet's enable button
        // sends the user to the usage access settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        BoostActivity activity = openScanned().get();
        activity.findViewById(R.id.boost_banner).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet opens with its check box already ticked.
        assertTrue(((CheckBox) sheet.findViewById(R.id.boost_confirm_check)).isChecked());
        sheet.findViewById(R.id.boost_confirm_enable).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The page stays open while the user is in settings.
        assertFalse(activity.isFinishing());

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once access is granted, advancing the looper 1100 ms is enough for the page to notice
        // and start BoostActivity again.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(BoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingFromTheThirdLaunchAndCountsIt() throws Exception {
        // Two bumps before opening put the launch count where back finishes the page, starts
        // RateGuideActivity and adds one to the cancel count.
        SettingsUtils.increaseLaunchCount(app);
        SettingsUtils.increaseLaunchCount(app);
        BoostActivity activity = openScanned().get();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RateGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SettingsUtils.getCancelCount(app));
    }

    @Test
    public void screenOffBoostsTheAppsThroughTheReceiverTheServiceRegistered() throws Exception {
        // With screen-off boost enabled, creating CleanerMainService registers a receiver, and the
        // ACTION_SCREEN_OFF broadcast then runs a boost in the engine.
        SettingsUtils.setScreenOffBoostEnabled(app, true);
        Robolectric.buildService(CleanerMainService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Polls for up to 500 rounds of looper idling plus a 10 ms sleep, until the engine reports
        // itself boosted.
        for (int i = 0; i < 500 && !BoostEngine.getInstance(app).isBoosted(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(BoostEngine.getInstance(app).isBoosted());
        // The last package killed is the unchecked system app, so this boost reaches beyond the
        // apps the page checks.
        assertEquals("com.android.sys", shadowAm.getBackgroundPackage());
    }

    /**
     * A local wrapper lets assertNull be called unqualified next to the other static imports.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
