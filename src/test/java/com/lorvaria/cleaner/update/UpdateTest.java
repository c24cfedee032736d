/*
 * Robolectric tests of the in-app update. The stub service publishes an APK, a home screen start
 * offers it through UpdateDialogActivity, and confirming downloads it into the app's external
 * files and starts an install intent. A download of a version the stub does not publish shows the
 * failure text and re-enables the button. Background work is awaited by polling, either with
 * started() or with a loop that idles the main looper.
 */
package com.lorvaria.cleaner.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.UpdateBean;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.stub.CleanerApi;
import com.lorvaria.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * 109 is the app's own version code, as VersionManagerTest asserts, so after this nothing
     * newer is on offer.
     */
    @After
    public void unpublish() {
        // back to the seed, so other tests' home screens are not offered an update
        CleanerApi.publishApk(109, "1.0.9", "", new byte[0]);
    }

    /** The next started activity that matches, waiting up to the given time. */
    private static Intent started(Application app, String className, String action, long millis) throws InterruptedException {
        // The loop runs at least once, even when millis is zero. Each pass drains every started
        // intent, so intents that do not match are consumed and lost to later calls.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Because && binds tighter than ||, an intent matches either on its component
                // class or on the action; passing "" as the class leaves the action as the only
                // test.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)
                        || action != null && action.equals(intent.getAction())) {
                    return intent;
                }
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void aNewerApkOnTheServiceIsOfferedDownloadedAndInstalled() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes both home screen starts look like the same device to the
        // service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "update-test-device");
        // Filled with i mod 256, so a truncated, shifted or zeroed download fails the byte
        // comparison.
        byte[] apk = new byte[25000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        CleanerApi.publishApk(110, "1.1.0", "修复若干问题", apk);

        // the service counts the device's first check as a new user, who is not asked
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A short wait is enough, since no offer is expected here.
        assertNull(started(app, UpdateDialogActivity.class.getName(), null, 1500));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent offer = started(app, UpdateDialogActivity.class.getName(), null, 10000);
        assertNotNull(offer);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        assertEquals(dialog.getString(R.string.update_title, "1.1.0"),
                ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.update_confirm).performClick();
        // Confirm downloads the file first and only then starts the install, hence the 10 s wait.
        Intent install = started(app, "", Intent.ACTION_VIEW, 10000);
        assertNotNull(install);
        assertTrue(dialog.isFinishing());
        // The install uses a content URI from the app's file provider with read permission
        // granted, not a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.lorvaria.cleaner.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The APK is saved as cleaner_ plus the version code, in an update folder under the
        // external files directory.
        File file = new File(new File(app.getExternalFilesDir(null), "update"), "cleaner_110.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(!home.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        CleanerApi.publishApk(111, "1.1.1", "", new byte[100]);
        // Gson's fromJson accepts the unquoted keys and single quotes. The config names version
        // 112, while the stub publishes only 111, so the download fails.
        UpdateBean.UpdateConfig gone = new Gson().fromJson(
                "{apkVersionCode:112,apkVersionName:'1.1.2',apkUrl:'http://tool.service.example/download/cleaner_112.apk'}",
                UpdateBean.UpdateConfig.class);
        Intent intent = new Intent(app, UpdateDialogActivity.class).putExtra("update_config", gone);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        TextView progress = dialog.findViewById(R.id.update_progress);
        dialog.findViewById(R.id.update_confirm).performClick();
        // The confirm button stays disabled while the download runs.
        assertFalse(dialog.findViewById(R.id.update_confirm).isEnabled());

        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the progress text becomes the failure message.
        while (!dialog.getString(R.string.update_failed).equals(progress.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(dialog.getString(R.string.update_failed), progress.getText().toString());
        // After the failure the button is enabled again for another try, and the dialog stays
        // open.
        assertTrue(dialog.findViewById(R.id.update_confirm).isEnabled());
        assertFalse(dialog.isFinishing());
    }
}
