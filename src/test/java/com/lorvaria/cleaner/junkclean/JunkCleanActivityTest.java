/*
 * Tests the junk clean page on files made under Robolectric's external storage. The setup also has
 * one installed app with 5000 bytes of cache in StorageStatsManager and one running process of 7
 * MB through ShadowProcessMemory. The six groups are addressed by IJunkType ordinal, so each
 * group's children are read straight from the JunkCleanAdapter. openScanned opens the page and
 * pumps the main looper until the button shows its clean label. The tests then clean, open item
 * dialogs, stop the scan, press back, reopen the page or scroll, checking files on disk, killed
 * packages, the permanent notification and started intents.
 */
package com.lorvaria.cleaner.junkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.anim.CleanResultActivity;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.boost.ShadowProcessMemory;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.view.HeaderExpandableListView;
import com.lorvaria.cleaner.wechat.activity.WechatCleanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** The junk clean page on files made under Robolectric's external storage and an installed app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class JunkCleanActivityTest {
    /**
     * Sizes are in bytes; the big file is 11 * MB = 11534336 bytes.
     */
    private static final long MB = 1024L * 1024;
    private Application app;
    private ShadowActivityManager shadowAm;
    private File cacheFile;
    private File residualDir;
    private File adDir;
    private File apk;
    private File big;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared by reflection so the AppManager singleton is rebuilt against this test's
        // application and its installed package.
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.app";
        info.applicationInfo.nonLocalizedLabel = "Example";
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        // This cache size is reported for com.example.app and becomes the system cache child of
        // the CACHE group.
        stats.cacheBytes = 5000;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.app", Process.myUserHandle(), stats);
        shadowAm = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // With ShadowProcessMemory, pid 7 gives 7 MB, the size of the MEMORY child.
        shadowAm.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.app", 7, new String[]{"com.example.app"})));

        File ext = Environment.getExternalStorageDirectory();
        // A 1000-byte file in the installed app's Android/data cache folder; the scan reports the
        // folder's path.
        cacheFile = write(new File(ext, "Android/data/com.example.app/cache/c.tmp"), 1000);
        // com.gone.app is not installed, so its Android/data folder counts as residual;
        // residualDir is that folder, two levels above the file.
        residualDir = write(new File(ext, "Android/data/com.gone.app/files/r.dat"), 2000).getParentFile().getParentFile();
        // 3000 bytes in a GDTDOWNLOAD folder, which the scan sorts into AD_JUNK.
        adDir = write(new File(ext, "GDTDOWNLOAD/ad.bin"), 3000).getParentFile();
        // A 4000-byte APK in Download, for the APK_FILE group.
        apk = write(new File(ext, "Download/old.apk"), 4000);
        big = new File(ext, "Movies/big.mp4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength gives an 11 MB file without writing its bytes; it lands in BIG_FILE and is
            // not chosen by default.
            file.setLength(11 * MB);
        }
    }

    /**
     * Creates the parent folders and writes size zero bytes, so each file's length equals size.
     */
    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private JunkCleanActivity open() {
        // Opens the page through PageNavigator's generic entry with the page's name string, then
        // builds the activity that was started.
        PageNavigator.open(app, "垃圾清理");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
    }

    private JunkCleanActivity openScanned() throws InterruptedException {
        JunkCleanActivity activity = open();
        TextView button = activity.findViewById(R.id.junk_clean_cleaning_button);
        // Polls up to 500 rounds, idling the main looper and sleeping 10 ms, until the button
        // label starts with the clean prefix it shows once the scan ends.
        for (int i = 0; i < 500 && !button.getText().toString().startsWith("清理"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(button.getText().toString().startsWith("清理"));
        return activity;
    }

    private static ExpandableListView list(JunkCleanActivity activity) {
        return ((HeaderExpandableListView) activity.findViewById(R.id.junk_clean_folder_list)).getExpandableListView();
    }

    private static JunkCleanAdapter adapter(JunkCleanActivity activity) {
        return (JunkCleanAdapter) list(activity).getExpandableListAdapter();
    }

    private static JunkCleanInfo child(JunkCleanActivity activity, IJunkType type, int index) {
        // Children are addressed by group ordinal, so the adapter's group order must match
        // IJunkType's declaration order.
        return (JunkCleanInfo) adapter(activity).getChild(type.ordinal(), index);
    }

    private static void waitFor(JunkCleanActivity activity) throws InterruptedException {
        // A clean ends by finishing the page; this waits up to 500 rounds for that.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void scanFindsEachKindWithItsSize() throws Exception {
        JunkCleanActivity activity = openScanned();
        JunkCleanAdapter adapter = adapter(activity);
        // One group for each kind: cache, residual file, ad junk, memory, APK file and big file.
        assertEquals(6, adapter.getGroupCount());
        // Child 0 of CACHE is the system cache entry built from StorageStats (5000 bytes); child 1
        // is the app's cache folder.
        JunkCleanInfo system = child(activity, IJunkType.CACHE, 0);
        assertTrue(system.isSystem());
        assertEquals(5000, system.getFileSize());
        assertEquals(cacheFile.getParentFile().getAbsolutePath(), child(activity, IJunkType.CACHE, 1).getPath());
        assertEquals(1000, child(activity, IJunkType.CACHE, 1).getFileSize());
        assertEquals("com.gone.app", child(activity, IJunkType.RESIDUAL_FILE, 0).getName());
        assertEquals(2000, child(activity, IJunkType.RESIDUAL_FILE, 0).getFileSize());
        assertEquals(3000, child(activity, IJunkType.AD_JUNK, 0).getFileSize());
        assertEquals("Example", child(activity, IJunkType.MEMORY, 0).getName());
        assertEquals(7 * MB, child(activity, IJunkType.MEMORY, 0).getFileSize());
        assertEquals(4000, child(activity, IJunkType.APK_FILE, 0).getFileSize());
        assertEquals(11 * MB, child(activity, IJunkType.BIG_FILE, 0).getFileSize());
        assertFalse(child(activity, IJunkType.BIG_FILE, 0).isChoosed());
        for (int group = 0; group < 6; group++) {
            assertTrue(((JunkCleanInfo) adapter.getGroup(group)).isScanFinish());
        }
        // The button and the permanent notification both show the adapter's total formatted by
        // SizeFormatter.
        assertEquals("清理 " + com.lorvaria.cleaner.utils.SizeFormatter.formatSize(adapter.getTotalSize()),
                ((TextView) activity.findViewById(R.id.junk_clean_cleaning_button)).getText().toString());
        // the permanent notification's clean slot shows the size found
        assertEquals("发现垃圾" + com.lorvaria.cleaner.utils.SizeFormatter.formatSize(adapter.getTotalSize()), cleanSlot());
    }

    private String cleanSlot() {
        // Fetches the permanent notification posted under
        // SceneSdkManager.PERMANENT_NOTIFICATION_ID, applies its RemoteViews to a throwaway
        // FrameLayout and returns the clean slot's text.
        android.app.Notification permanent = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(com.obraren.sceneadsdk.config.SceneSdkManager.PERMANENT_NOTIFICATION_ID);
        return ((TextView) permanent.contentView.apply(app, new android.widget.FrameLayout(app))
                .findViewById(R.id.tv_content_clean)).getText().toString();
    }

    @Test
    public void cleanDeletesWhatIsChosenAndTheResultShowsTheSize() throws Exception {
        JunkCleanActivity activity = openScanned();
        ExpandableListView list = list(activity);
        // untick the apk group
        adapter(activity).getGroupView(IJunkType.APK_FILE.ordinal(), false, null, list)
                .findViewById(R.id.junk_clean_group_finish).performClick();
        // Clicking the group's tick unchecks all its children; idling lets the change that was
        // posted take effect.
        ShadowLooper.idleMainLooper();
        assertFalse(child(activity, IJunkType.APK_FILE, 0).isChoosed());
        long chosen = adapter(activity).getTotalSize();
        // The chosen total is 7 MB of memory plus 1000 of cache, 2000 of residual and 3000 of ad
        // junk: 7340032 + 6000 = 7346032 bytes. The 5000-byte system cache, the unchosen big file
        // and the unticked APK are not in it.
        assertEquals(7 * MB + 1000 + 2000 + 3000, chosen);

        activity.findViewById(R.id.junk_clean_cleaning_button).performClick();
        // The clean ends with the page finishing, so the test waits for that before looking at the
        // disk.
        waitFor(activity);
        assertTrue(activity.isFinishing());
        // Chosen items are deleted from disk, including whole folders for residual and ad junk;
        // the unchosen APK and big file stay.
        assertFalse(cacheFile.exists());
        assertFalse(residualDir.exists());
        assertFalse(adDir.exists());
        assertTrue(apk.exists());
        assertTrue(big.exists());
        // The memory item is cleaned by killing the app's background processes.
        assertEquals("com.example.app", shadowAm.getBackgroundPackage());
        // the permanent notification's clean slot follows the clean
        assertEquals("手机很干净", cleanSlot());

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        CleanResultActivity page = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals("已清理 " + com.lorvaria.cleaner.utils.SizeFormatter.formatSize(chosen),
                ((TextView) page.findViewById(R.id.clean_result_title)).getText().toString());
        // the page offers the next function: WeChat clean
        page.findViewById(R.id.clean_result_next).performClick();
        assertEquals(WechatCleanActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // opened again right after, the page shows that result instead of scanning
        PageNavigator.openJunkClean(app, "notification");
        JunkCleanActivity again = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        assertTrue(again.isFinishing());
        // The size travels in the result_size extra and equals the chosen total.
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getLongExtra("result_size", 0));
    }

    @Test
    public void itemDialogsDeleteOneFileAndBigFilesAskTwice() throws Exception {
        JunkCleanActivity activity = openScanned();
        ExpandableListView list = list(activity);
        // Children are bound through the adapter directly, without a laid-out list; clicking the
        // item opens its dialog.
        adapter(activity).getChildView(IJunkType.APK_FILE.ordinal(), 0, true, null, list)
                .findViewById(R.id.junk_clean_item).performClick();
        // The dialog's clean deletes just that file and removes the child from its group.
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_dialog_clean).performClick();
        assertFalse(apk.exists());
        assertEquals(0, adapter(activity).getChildrenCount(IJunkType.APK_FILE.ordinal()));
        // Deleting one APK leaves the big file untouched.
        assertTrue(big.exists());

        adapter(activity).getChildView(IJunkType.AD_JUNK.ordinal(), 0, true, null, list)
                .findViewById(R.id.junk_clean_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_dialog_clean).performClick();
        assertFalse(adDir.exists());
        assertEquals(0, adapter(activity).getChildrenCount(IJunkType.AD_JUNK.ordinal()));

        adapter(activity).getChildView(IJunkType.BIG_FILE.ordinal(), 0, true, null, list)
                .findViewById(R.id.junk_clean_item).performClick();
        // The first confirm on a big file only opens a second dialog; the second confirm deletes
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_dialog_clean).performClick();
        assertTrue(big.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_dialog_clean).performClick();
        assertFalse(big.exists());

        adapter(activity).getChildView(IJunkType.MEMORY.ordinal(), 0, true, null, list)
                .findViewById(R.id.junk_clean_item).performClick();
        // For a memory item the dialog shows an add button, which puts the app on AppManager's
        // ignore list and drops the row.
        View add = ShadowDialog.getLatestDialog().findViewById(R.id.junk_dialog_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(AppManager.getInstance(app).isIgnored("com.example.app"));
        assertEquals(0, adapter(activity).getChildrenCount(IJunkType.MEMORY.ordinal()));
    }

    @Test
    public void cacheRowOpensTheAppDetailsAndIsQueriedAgainOnResume() throws Exception {
        PageNavigator.openJunkClean(app, "home");
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        JunkCleanActivity activity = controller.get();
        // Waits only until the CACHE group has its first child, not for the whole scan.
        for (int i = 0; i < 500 && child(activity, IJunkType.CACHE, 0) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ExpandableListView list = list(activity);
        final int[] changes = {0};
        // Counts onChanged calls, to show that binding a row does not notify the adapter.
        adapter(activity).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View row = adapter(activity).getChildView(IJunkType.CACHE.ordinal(), 0, true, null, list);
        // binding the row changes no data, so it does not bind itself again
        assertEquals(0, changes[0]);
        // The CACHE row holds a nested list of apps with cache; an app row's clean button opens
        // that app's system details page.
        ListView second = row.findViewById(R.id.second_item_list);
        View appRow = second.getAdapter().getView(0, null, second);
        assertEquals("Example", ((TextView) appRow.findViewById(R.id.junk_second_item_name)).getText().toString());
        appRow.findViewById(R.id.junk_second_item_clean).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // back from the app's details with its cache cleared: the row goes
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 0;
        // The app now reports no cache; on resume the page queries again and drops the app from
        // the nested adapter.
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.app", Process.myUserHandle(), stats);
        controller.pause().resume();
        assertEquals(0, ((JunkSecondAdapter) second.getAdapter()).getData().size());
    }

    @Test
    public void stopLeavesEveryGroupFinished() {
        PageNavigator.openJunkClean(app, "home");
        // the page is stopped while its scan runs, before the scan's messages are handled
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        // Only create() has run, so the scan is still going and the button offers to stop it.
        TextView button = activity.findViewById(R.id.junk_clean_cleaning_button);
        assertEquals("停止扫描", button.getText().toString());
        // Stopping marks every group finished and hides the line that shows the current path.
        button.performClick();
        ShadowLooper.idleMainLooper();
        JunkCleanAdapter adapter = adapter(activity);
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            assertTrue(((JunkCleanInfo) adapter.getGroup(group)).isScanFinish());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.scan_file_path_layout).getVisibility());
    }

    @Test
    public void backWhileScanningEndsTheTickerThread() throws Exception {
        PageNavigator.openJunkClean(app, "home");
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        // Finds the ticker by scanning every live thread's stack for a run frame in an inner class
        // of JunkCleanActivity, retrying up to 500 times, 10 ms apart.
        Thread ticker = null;
        for (int i = 0; i < 500 && ticker == null; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith(JunkCleanActivity.class.getName() + "$") && frame.getMethodName().equals("run")) {
                        ticker = thread.getKey();
                    }
                }
            }
            Thread.sleep(10);
        }
        // Back must end the ticker; join waits up to 2 s for it to stop.
        activity.onBackPressed();
        ticker.join(2000);
        assertFalse(ticker.isAlive());
    }

    @Test
    public void aPageOpenedBeforeTheLastOneResumesSkipsItsCacheQuery() throws Exception {
        // The first page opens an app's details from its cache row and is left waiting to resume.
        JunkCleanActivity activity = openScanned();
        View row = adapter(activity).getChildView(IJunkType.CACHE.ordinal(), 0, true, null, list(activity));
        ListView second = row.findViewById(R.id.second_item_list);
        second.getAdapter().getView(0, null, second).findViewById(R.id.junk_second_item_clean).performClick();
        shadowOf(app).getNextStartedActivity();
        // the page is opened again from elsewhere while the first waits behind the app's details
        PageNavigator.openJunkClean(app, "notification");
        // The second page must not treat the first page's pending cache query as its own and
        // finish.
        JunkCleanActivity next = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(next.isFinishing());
    }

    @Test
    public void scrollOffsetAddsThePinnedHeaderPastTheFirstRow() throws Exception {
        JunkCleanActivity activity = openScanned();
        HeaderExpandableListView folder = activity.findViewById(R.id.junk_clean_folder_list);
        // Two passes: setSelection takes effect only with a layout, and the second measure and
        // layout place the list at position 2.
        for (int pass = 0; pass < 2; pass++) {
            folder.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            folder.layout(0, 0, 480, 400);
            list(activity).setSelection(2);
        }
        assertEquals(2, list(activity).getFirstVisiblePosition());
        // The offset counts 400 for each row before the first visible one, 2 * 400 = 800, plus the
        // pinned header's height.
        assertEquals(2 * 400 + folder.getHeaderView().getHeight(), activity.getListScrollY());
    }
}
