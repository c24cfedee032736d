/*
 * Checks that VersionManager reports a first install on a fresh start and no change once its check
 * is saved. It then checks that a version change, with the previous code kept, is reported when
 * the installed version code rises from 109 to 110.
 */
package com.lorvaria.cleaner.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    @Test
    public void theStartReportsAFirstInstallThenAVersionChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the singleton outlives the test's application in this JVM: start a fresh install again without it
        Field instance = VersionManager.class.getDeclaredField("instance");
        // Clearing the static instance and the version preferences, then rerunning the
        // application's onCreate, makes the next getInstance see a fresh install.
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.sleep(200);
        app.getSharedPreferences(VersionConstants.Keys.PREF_NAME, 0).edit().clear().commit();
        app.onCreate();
        VersionManager versions = VersionManager.getInstance(app);
        assertTrue(versions.isFirstInstall());
        assertTrue(versions.isVersionChanged());
        assertEquals(109, versions.getCurVerCode());

        // once the check is saved, a start of the same version is no change
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            // checkVersion is rerun until it sees the saved check, for at most 10 s.
            versions.checkVersion();
        } while (versions.isVersionChanged() && System.currentTimeMillis() < end);
        assertFalse(versions.isFirstInstall());
        assertFalse(versions.isVersionChanged());

        // Raising the version code in the shadow package manager makes the next check compare 110
        // with the saved 109.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 110;
        versions.checkVersion();
        assertFalse(versions.isFirstInstall());
        assertTrue(versions.isVersionChanged());
        assertEquals(110, versions.getCurVerCode());
        assertEquals(109, versions.getLastVerCode());
    }
}
