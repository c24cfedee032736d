/*
 * Tests the duplicate photo page on real files written under Robolectric's DCIM directory.
 * openAndScan opens the page through PageNavigator and pumps the main looper until the title stops
 * showing its scanning text, then lays out the window so list rows and their image cells exist.
 * Files with identical bytes form a group; by default the oldest file is kept unchecked and the
 * rest are deleted. CacheReleaser keeps a static count of cleaned photos for the whole process, so
 * each test records it first and writes it back afterwards by reflection.
 */
package com.lorvaria.cleaner.duplicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.CacheReleaser;
import com.lorvaria.cleaner.utils.PageNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhotoCleanTest {
    /**
     * Read before each test; the asserts compare against it, and restoreCleanedCount writes it
     * back.
     */
    private int cleanedBefore;

    @Before
    public void rememberCleanedCount() {
        cleanedBefore = CacheReleaser.getCleanedPhotoCount();
    }

    /** The count is kept for the process; later tests start from the count before this one. */
    @After
    public void restoreCleanedCount() throws Exception {
        Field count = CacheReleaser.class.getDeclaredField("cleanedPhotoCount");
        count.setAccessible(true);
        count.setInt(null, cleanedBefore);
    }

    private File photo(String relative, String content, long modified) throws IOException {
        // Files go under the public DCIM directory, which the scan walks; relative may start with
        // a subfolder such as Camera, Other or .thumbnails.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        // The modification time decides which copy of a group is kept by default: the one with the
        // smallest time.
        file.setLastModified(modified);
        return file;
    }

    private PhotoCleanActivity openAndScan() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PageNavigator.openPhotoClean(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PhotoCleanActivity activity = Robolectric.buildActivity(PhotoCleanActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.photo_clean_title);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s, 20 ms at a time, while the title still starts with the scanning
        // prefix; the result reaches the title through the main looper.
        while (title.getText().toString().startsWith("正在扫描") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        layout(activity);
        return activity;
    }

    private static void layout(PhotoCleanActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view is laid out at 1080x4000 so the list creates holders for every group and
        // the image cells inside them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static CheckBox check(PhotoCleanActivity activity, int group, int image) {
        RecyclerView list = activity.findViewById(R.id.photo_clean_list);
        // group is an adapter position in the list; image is a child index inside that row's image
        // container.
        View row = list.findViewHolderForAdapterPosition(group).itemView;
        ViewGroup images = row.findViewById(R.id.photo_group_images);
        return images.getChildAt(image).findViewById(R.id.photo_cell_check);
    }

    @Test
    public void groupsIdenticalPhotosAndDeletesTheCopiesButTheOldest() throws Exception {
        File a1 = photo("Camera/a1.jpg", "sunset-bytes", 1000);
        File a2 = photo("Camera/a2.jpg", "sunset-bytes", 2000);
        File a3 = photo("Other/a3.png", "sunset-bytes", 3000);
        File b1 = photo("Camera/b1.jpg", "beach-bytes!", 1000);
        File b2 = photo("Camera/b2.jpg", "beach-bytes!", 2000);
        File unique = photo("Camera/c.jpg", "mountain-bytes", 1000);
        // Same length as the sunset photos but different bytes, so size alone must not group it.
        File sameSize = photo("Camera/d.jpg", "sunset-bytez", 1000);
        // Its folder name starts with a dot, and it stays out of the scan although its bytes
        // match.
        File hidden = photo(".thumbnails/t.jpg", "sunset-bytes", 1000);

        PhotoCleanActivity activity = openAndScan();
        RecyclerView list = activity.findViewById(R.id.photo_clean_list);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = activity.findViewById(R.id.photo_clean_title);
        // Two groups (sunset and beach) with three removable copies: a2, a3 and b2; the sunset
        // group spans the Camera and Other folders.
        assertEquals(activity.getString(R.string.photo_clean_found, 2, 3), title.getText().toString());

        // With the default choices, the delete removes every copy except the oldest of each group.
        activity.findViewById(R.id.photo_clean_delete).performClick();

        assertTrue(a1.exists() && b1.exists() && unique.exists() && sameSize.exists() && hidden.exists());
        assertFalse(a2.exists() || a3.exists() || b2.exists());
        // The process-wide counter grows by the 3 deleted files.
        assertEquals(cleanedBefore + 3, CacheReleaser.getCleanedPhotoCount());
        // Groups that were cleaned leave the list, which ends empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theUserChoosesWhichPhotoStaysButOneAlwaysStays() throws Exception {
        File old = photo("Camera/old.jpg", "same-bytes", 1000);
        File copy = photo("Camera/copy.jpg", "same-bytes", 2000);
        PhotoCleanActivity activity = openAndScan();

        // Image 0 is the older file, the one kept and left unchecked by default.
        CheckBox keep = check(activity, 0, 0);
        keep.performClick(); // would leave nothing in the group
        // Checking it would select every photo in the group, so the page refuses and shows this
        // toast.
        assertEquals(activity.getString(R.string.photo_clean_keep_one), ShadowToast.getTextOfLatestToast());
        // The click may rebind the row, so layout runs again before the check box is looked up.
        layout(activity);
        assertFalse(check(activity, 0, 0).isChecked());

        // Order matters: the copy is unchecked before old is checked, so the group never has every
        // photo checked.
        check(activity, 0, 1).performClick(); // keep the copy instead
        check(activity, 0, 0).performClick();
        activity.findViewById(R.id.photo_clean_delete).performClick();

        // The user's choice wins over the keep-the-oldest default.
        assertFalse(old.exists());
        assertTrue(copy.exists());
    }
}
