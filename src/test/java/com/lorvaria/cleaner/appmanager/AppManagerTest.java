/*
 * Drives the app manager page end to end under Robolectric. Fake packages are installed whose APK
 * sizes come from real temp files, and the page is opened through PageNavigator. The test waits
 * for the scan to fill the RecyclerView, then checks the order, the uninstall button's checked
 * count and the delete intent. After the shadow package manager removes a package, a pause and
 * resume makes the page scan again. The AppManager singleton is cleared by reflection around each
 * test, so no instance bound to an earlier test's application is reused.
 */
package com.lorvaria.cleaner.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.PageNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private Application app;

    /** The manager is made again for each test's application. */
    @Before
    @After
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The field is static, so set(null, null) drops the cached instance; running this both
        // before and after each test keeps a manager from carrying over between Robolectric
        // applications.
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void install(String pkg, String label, long apkBytes, boolean system) throws Exception {
        // The APK is a real file that setLength sizes to exactly apkBytes, and sourceDir points at
        // it, so the size the page sorts by is the file's length, e.g. 500000 bytes for "Big".
        File apk = File.createTempFile(pkg, ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkBytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        // FLAG_SYSTEM marks the package that the page must leave out of its list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms and idling the main looper each round so results
        // posted to the main thread get delivered; on timeout it falls through and the asserts
        // report the count.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // RecyclerView creates view holders only during layout, so an exact 1080x3000 measure and
        // layout is needed before row() can find any.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
    }

    private static View row(RecyclerView list, int position) {
        // Only positions placed by the last waitFor layout have a holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsUserAppsLargestFirstAndUninstallsTheCheckedOne() throws Exception {
        install("com.example.small", "Small", 1000, false);
        install("com.example.big", "Big", 500000, false);
        install("com.android.systemthing", "System", 900000, true);

        PageNavigator.openAppManager(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class, start).setup();
        AppManagerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.app_manager_list);
        // Two rows, not three: the system package is not listed.
        waitFor(list, 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // Big (500000 bytes) comes before Small (1000 bytes) because rows are ordered by size,
        // largest first.
        assertEquals("Big", ((TextView) row(list, 0).findViewById(R.id.app_item_name)).getText().toString());
        assertEquals("Small", ((TextView) row(list, 1).findViewById(R.id.app_item_name)).getText().toString());
        TextView uninstall = activity.findViewById(R.id.app_manager_uninstall);
        // With nothing checked the uninstall button stays disabled.
        assertTrue(!uninstall.isEnabled());

        ((CheckBox) row(list, 1).findViewById(R.id.app_item_check)).performClick();
        // The button label carries the number of checked apps, here 1 after checking Small.
        assertEquals(activity.getString(R.string.app_manager_uninstall, 1), uninstall.getText().toString());
        uninstall.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstalling goes through the system's ACTION_DELETE with a package: URI naming the
        // checked app.
        assertEquals("package:com.example.small", delete.getDataString());

        // the system removes it; back on the page the list is scanned again
        shadowOf(app.getPackageManager()).deletePackage("com.example.small");
        // Pausing and resuming is what makes the page scan again; afterwards the toast reports 1
        // removed app and the label's checked count is back to 0.
        controller.pause().resume();
        waitFor(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.app_manager_removed, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.app_manager_uninstall, 0), uninstall.getText().toString());
    }
}
