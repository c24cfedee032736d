/*
 * Robolectric tests of the WeChat cleaner. setUp rebuilds a fixed tree of known byte sizes under
 * the cleaner's MicroMsg folder, and each test opens WechatCleanActivity through PageNavigator and
 * taps the scan view. The assertions compare the category sizes held by the WechatCacheCleaner
 * singleton, the files left on disk and the texts on screen with sums taken from that tree.
 * Scanning and cleaning finish asynchronously, so waitFor idles the main looper until a view
 * reaches the expected state.
 */
package com.lorvaria.cleaner.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.utils.StatisticsUtils;
import com.lorvaria.cleaner.wechat.activity.WechatCleanActivity;
import com.lorvaria.cleaner.wechat.activity.WechatFileListActivity;
import com.lorvaria.cleaner.wechat.view.WechatItemCheckView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * WeChat clean on a MicroMsg tree made under Robolectric's external storage. The cleaner keeps the
 * WeChat folder it saw when its class loaded, so the tree is made in that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatCleanTest {
    /**
     * Static, so the temporary root is created once and then reused, matching the folder the
     * cleaner kept.
     */
    private static File root;
    private File microMsg;
    private ActivityController<WechatCleanActivity> controller;

    @Before
    public void setUp() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("wechat-storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Reading the folder loads the cleaner class now, under this storage root, unless an
        // earlier test in this sandbox already did.
        Field dir = WechatCacheCleaner.class.getDeclaredField("WECHAT_DIR");
        dir.setAccessible(true);
        microMsg = new File((String) dir.get(null));
        // Clears what an earlier test left or deleted, so every test starts from the same tree.
        deleteTree(microMsg);
        // One account folder holds most files; Download sits beside it at the MicroMsg level.
        String user = "0123456789abcdef0123456789abcdef/";
        // Expected sums: photos 100 + 50 = 150 without other.dat, video 300 without v.tmp, voice
        // 40, files 200, emoji 60 + 30 = 90 without e.dat, then junk 400, friend 500, back image
        // 70 and public 80.
        file(user + "image2/ab/cd/x.jpg", 100);
        file(user + "image2/ab/th_y", 50);
        file(user + "image2/ab/other.dat", 7);
        file(user + "video/v.mp4", 300);
        file(user + "video/v.tmp", 9);
        file(user + "voice2/a/b.amr", 40);
        file("Download/f.pdf", 200);
        file(user + "emoji/e_cover", 60);
        file(user + "emoji/e.gif", 30);
        file(user + "emoji/e.dat", 11);
        file(user + "Cache/c1", 400);
        file(user + "sns/s1", 500);
        file(user + "image/bg", 70);
        file(user + "brandicon/b", 80);
    }

    @After
    public void tearDown() {
        // Closes the screen opened by open(), so it does not carry into the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void scanPutsEachFileInItsCategory() {
        WechatCleanActivity activity = scan();
        WechatCacheCleaner cleaner = WechatCacheCleaner.getInstance();
        assertEquals(150, cleaner.getCategorySize(WechatCleanConstants.KEY_CHAT_PHOTO));
        assertEquals(300, cleaner.getCategorySize(WechatCleanConstants.KEY_CHAT_VIDEO));
        assertEquals(40, cleaner.getCategorySize(WechatCleanConstants.KEY_CHAT_VOICE));
        assertEquals(200, cleaner.getCategorySize(WechatCleanConstants.KEY_CHAT_FILE));
        assertEquals(90, cleaner.getCategorySize(WechatCleanConstants.KEY_CHAT_EMOJI));
        assertEquals(400, cleaner.getCategorySize(WechatCleanConstants.KEY_JUNK_FILE));
        assertEquals(500, cleaner.getCategorySize(WechatCleanConstants.KEY_FRIEND_CACHE));
        assertEquals(70, cleaner.getCategorySize(WechatCleanConstants.KEY_BACKIMAGE_CACHE));
        assertEquals(80, cleaner.getCategorySize(WechatCleanConstants.KEY_PUBLIC_CACHE));
        // The thumbnail th_y has no extension and still counts as a chat photo.
        assertTrue(cleaner.getCategoryResult(WechatCleanConstants.KEY_CHAT_PHOTO)
                .containsKey(new File(microMsg, "0123456789abcdef0123456789abcdef/image2/ab/th_y").getAbsolutePath()));

        // The recommended size adds only the four cache categories: 400 + 500 + 70 + 80 = 1050.
        assertEquals(SizeFormatter.formatSize(400 + 500 + 70 + 80), text(activity, R.id.tv_recommend_size));
        for (int id : new int[]{R.id.item_junk_file_view, R.id.item_friend_cache_view, R.id.item_back_image_view,
                R.id.item_public_cache_view, R.id.item_chat_photo, R.id.item_chat_video, R.id.item_chat_voice,
                R.id.item_chat_file, R.id.item_chat_emoji}) {
            assertNotNull(activity.findViewById(id));
        }
        assertTrue(activity.findViewById(R.id.btn_clean_all).isEnabled());
    }

    @Test
    public void oneTapCleanDeletesOnlyTheCheckedCategories() {
        WechatCleanActivity activity = scan();
        WechatItemCheckView friend = activity.findViewById(R.id.item_friend_cache_view);
        // With the friend cache unchecked, 400 + 70 + 80 = 550 is cleaned, which the result page
        // shows and the settings keep as the last clean size.
        friend.performClick();
        assertFalse(friend.isChecked());
        activity.findViewById(R.id.btn_clean_all).performClick();
        waitFor(() -> activity.findViewById(R.id.rly_clean_result).getVisibility() == View.VISIBLE);

        String user = "0123456789abcdef0123456789abcdef/";
        assertFalse(new File(microMsg, user + "Cache/c1").exists());
        assertFalse(new File(microMsg, user + "image/bg").exists());
        assertFalse(new File(microMsg, user + "brandicon/b").exists());
        assertTrue(new File(microMsg, user + "sns/s1").exists());
        // Chat photos are not part of the one-tap clean.
        assertTrue(new File(microMsg, user + "image2/ab/cd/x.jpg").exists());
        assertEquals(SizeFormatter.formatSizeParts(550)[0], text(activity, R.id.tv_clean_size));
        assertEquals(550, SettingsUtils.getWechatLastCleanSize(activity));
    }

    @Test
    public void deepCleanDeletesTheChosenFilesAndRefreshesThePage() {
        WechatCleanActivity activity = scan();
        activity.findViewById(R.id.item_chat_photo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WechatFileListActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<WechatFileListActivity> list = Robolectric.buildActivity(WechatFileListActivity.class, intent).setup();
        ListView listView = list.get().findViewById(R.id.lv_wechat_files);
        // The photo list shows x.jpg and th_y. The thumbnail's row is found by its label, so the
        // test does not depend on the order.
        assertEquals(2, listView.getCount());
        File thumb = new File(microMsg, "0123456789abcdef0123456789abcdef/image2/ab/th_y");
        int position = String.valueOf(listView.getItemAtPosition(0)).startsWith("th_y") ? 0 : 1;
        listView.setItemChecked(position, true);
        list.get().findViewById(R.id.btn_delete_files).performClick();
        // Idling lets the delete and the refresh it posts run before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(thumb.exists());
        assertTrue(new File(microMsg, "0123456789abcdef0123456789abcdef/image2/ab/cd/x.jpg").exists());
        assertEquals(1, listView.getCount());
        // Removing the 50-byte thumbnail leaves 100, and the photo row on the clean page already
        // shows the new size.
        assertEquals(100, WechatCacheCleaner.getInstance().getCategorySize(WechatCleanConstants.KEY_CHAT_PHOTO));
        View photoRow = activity.findViewById(R.id.item_chat_photo);
        assertEquals(SizeFormatter.formatSize(100), ((TextView) photoRow.findViewById(R.id.tv_item_size)).getText().toString());
        list.pause().stop().destroy();
    }

    @Test
    public void missingWechatFolderEndsInTheFailedState() {
        // With no MicroMsg folder the scan ends in the failed state text, and the scan view stays
        // visible for another try.
        deleteTree(microMsg);
        WechatCleanActivity activity = open();
        activity.findViewById(R.id.scan_view).performClick();
        waitFor(() -> "扫描失败".equals(text(activity, R.id.tv_state)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_state).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lny_scan_view).getVisibility());
    }

    @Test
    public void backBeforeTheScanReportsItAbortedAndLeaves() {
        WechatCleanActivity activity = open();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        List<String> events = StatisticsUtils.getRecentEvents();
        // Only the last eight recorded events are searched, so events from earlier tests do not
        // count; the joined list also serves as the failure message.
        String all = String.valueOf(events.subList(Math.max(0, events.size() - 8), events.size()));
        assertTrue(all, all.contains("wechat_scan") && all.contains("中止"));
        assertTrue(all, all.contains("wechat_finish") && all.contains("未清理"));
    }

    /** Opens the screen the way the app does and taps the scan view until the clean page shows. */
    private WechatCleanActivity scan() {
        WechatCleanActivity activity = open();
        activity.findViewById(R.id.scan_view).performClick();
        waitFor(() -> activity.findViewById(R.id.nest_scan_result_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    private WechatCleanActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The navigator must report the page as opened. Its started intent is used to build the
        // activity, so the screen gets the same extras as in the app.
        assertTrue(PageNavigator.open(app, PageNavigator.FEATURE_WECHAT_CLEAN));
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(WechatCleanActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The condition is checked before idling, so a state already reached returns at once. The
     * timeout's AssertionError is an Error, not an Exception, so it passes the catch unchanged;
     * other failures of the condition or the sleep are wrapped in a new AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes size zero bytes, so the file's length, which the category sizes add up, is exactly
     * size.
     */
    private void file(String path, int size) throws IOException {
        File f = new File(microMsg, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing path, so this also works on a folder
        // that does not exist. A failed delete is not reported.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        f.delete();
    }
}
