/*
 * A Robolectric test of app locking as seen from the home screen's card. It registers two
 * launchable apps and opens HomeActivity. It then follows the protect button through the guide to
 * AppLockMainActivity and locks the first listed app. It waits for the home card's hint to change,
 * and checks that the lock was saved and that the guide is off. newManagers runs before and after
 * each test and clears the two singletons, so a manager made for one test's application is not
 * reused by the next.
 */
package com.lorvaria.cleaner.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fafa.applocker.AppLockMainActivity;
import com.fafa.guide.GuideLockAppActivity;
import com.fafa.home.manager.AppLockDataManager;
import com.fafa.setting.data.AppLockSettings;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLockCardTest {

    /**
     * Adds an activity pkg.Main with a MAIN/LAUNCHER filter to the shadow package manager. The
     * lock list's count check expects exactly the two packages registered this way.
     */
    private static void launchable(Application app, String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * A fixed 1080×3000 px measure and layout makes the RecyclerView bind its rows. Without it,
     * findViewHolderForAdapterPosition would have no holder to return.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 3000);
    }

    /** The app-lock managers are made again for each test's application. */
    @Before
    @After
    public void newManagers() throws Exception {
        // Each class must have a static field named "instance". set(null, null) clears it, and a
        // missing field throws NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{AppLockDataManager.class, AppLockSettings.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void lockingAnAppOnTheAppLockScreenShowsOnTheHomeCard() throws Exception {
        StubServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        launchable(app, "com.tencent.mm");
        launchable(app, "com.example.notes");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work that setup posted, so the card's views are in place before they are read.
        ShadowLooper.idleMainLooper();
        View protectButton = home.findViewById(R.id.protect_btn);
        View card = (View) protectButton.getParent();
        // Walks up from the protect button to the first ancestor that holds finish_layout and
        // treats it as the card.
        while (card.findViewById(R.id.finish_layout) == null) {
            card = (View) card.getParent();
        }
        TextView finishHint = card.findViewById(R.id.finish_hint);
        // No app is locked yet, so the finished part of the card must be hidden.
        assertEquals(View.GONE, card.findViewById(R.id.finish_layout).getVisibility());

        // first use: the guide, which leads to the app-lock screen
        protectButton.performClick();
        // The click starts the guide at once, so no wait is needed before reading the started
        // intent.
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideLockAppActivity.class.getName(), guide.getComponent().getClassName());
        GuideLockAppActivity guidePage = Robolectric.buildActivity(GuideLockAppActivity.class, guide).setup().get();
        guidePage.findViewById(R.id.applock_guide_start).performClick();
        Intent main = shadowOf(guidePage).getNextStartedActivity();
        assertEquals(AppLockMainActivity.class.getName(), main.getComponent().getClassName());

        AppLockMainActivity lockPage = Robolectric.buildActivity(AppLockMainActivity.class, main).setup().get();
        layout(lockPage);
        RecyclerView list = lockPage.findViewById(R.id.applock_list);
        assertEquals(2, list.getAdapter().getItemCount());
        ((CompoundButton) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.applock_item_switch)).performClick();
        assertEquals(lockPage.getString(R.string.applock_count, 1, 2),
                ((TextView) lockPage.findViewById(R.id.applock_count)).getText().toString());

        // The home card updates later, so this polls for up to ten seconds of real time, idling
        // the looper every 20 ms. The assert below then fails with the actual text if the hint
        // never changed.
        long end = System.currentTimeMillis() + 10000;
        while (!"正在保护1个应用隐私".equals(finishHint.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("正在保护1个应用隐私", finishHint.getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.finish_layout).getVisibility());

        // the lock is saved, and the guide is not shown again
        assertEquals(1, countLocked(AppLockDataManager.getInstance(app)));
        // With the guide done, the hint opens the lock screen directly.
        finishHint.performClick();
        assertEquals(AppLockMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppLockSettings.getInstance(app).isGuideNeeded());
    }

    private static int countLocked(AppLockDataManager manager) {
        // Reloads first, so the count comes from what was saved and not from state left in memory.
        manager.reload();
        int locked = 0;
        for (com.fafa.home.model.entity.AppLockInfo info : manager.getAppList()) {
            locked += info.isLocked() ? 1 : 0;
        }
        return locked;
    }
}
