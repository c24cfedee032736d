/*
 * Covers push tagging, push messages turned into notifications, the permanent notification posted
 * at app start, and the receiver behind that notification's buttons and the float ball.
 * PushTagManager keeps a process-wide instance, which setUp nulls so each test initialises it
 * afresh. The button tests look up the PendingIntents the permanent notification registered. They
 * hand each saved intent to XMNotificationManager.NotificationReceiver directly, then read which
 * activity the receiver started.
 */
package com.lorvaria.cleaner.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.main.HomeActivity;
import com.lorvaria.cleaner.notification.XMNotificationManager;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.obraren.sceneadsdk.config.SceneSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push (Getui stand-in), the permanent notification with its actions, and the float-ball action. */
@RunWith(RobolectricTestRunner.class)
public class PushAndNotificationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the manager is a process-wide singleton: start each test from a fresh process's state
        Field instance = PushTagManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void clientIdLeadsToTagUploadWithTheDevicesValues() throws Exception {
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Back-dated three days and one minute, so the whole-day count is 3 even after the time
        // that passes before the tag upload.
        self.firstInstallTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60_000;
        // Reinstalling the package is what makes the package manager return the changed install
        // time.
        shadowOf(app.getPackageManager()).installPackage(self);
        install("com.example.notes", 0);
        install("com.example.music", 0);
        // systemui carries FLAG_SYSTEM and is left out, so the user apps are this app plus notes
        // and music: 3.
        install("com.android.systemui", ApplicationInfo.FLAG_SYSTEM);
        SettingsUtils.setAbTest(app, 1, "kw_clean");

        // Setting up HomeActivity starts push registration; idling the looper lets the client id
        // arrive and the tag upload finish.
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();

        String clientId = PushManager.getInstance().getClientid(app);
        assertNotNull(clientId);
        // install days, client id, (no channel in the manifest), user apps (this one and two more), keyword
        assertEquals(Arrays.asList("3", clientId, "3", "kw_clean"), PushManager.getInstance().getTags());
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void transmitMessageShowsANotificationThatOpensHome() {
        PushTagManager.getInstance().initialize();
        // The first payload is not JSON and must produce no notification; only the second adds
        // one.
        PushManager.getInstance().sendTransmitMessage(app, "m-1", "not json".getBytes(StandardCharsets.UTF_8));
        PushManager.getInstance().sendTransmitMessage(app, "m-2",
                "{\"title\":\"清理提醒\",\"content\":\"发现 300MB 垃圾\"}".getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();

        List<Notification> pushes = new ArrayList<>();
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // Filtering by channel leaves out the permanent notification, so exactly one push is
            // counted.
            if ("com.example.cleaner.notice".equals(n.getChannelId())) pushes.add(n);
        }
        assertEquals(1, pushes.size());
        Notification push = pushes.get(0);
        assertEquals("清理提醒", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("发现 300MB 垃圾", push.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void permanentNotificationIsPostedAtStartWithItsSlots() {
        // No activity is opened in this test, so the permanent notification must have been posted
        // during application start.
        Notification permanent = shadowOf(notificationManager()).getNotification(SceneSdkManager.PERMANENT_NOTIFICATION_ID);
        assertNotNull(permanent);
        assertTrue((permanent.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a throwaway FrameLayout so each slot can be read as a
        // TextView.
        View views = permanent.contentView.apply(app, new FrameLayout(app));
        assertEquals("垃圾清理", text(views, R.id.tv_title_clean));
        assertEquals("发现垃圾，建议清理", text(views, R.id.tv_content_clean)); // no junk clean run yet
        assertTrue(text(views, R.id.tv_content_boost).matches("内存已用\\d+%"));
        assertEquals("登录签到领金币", text(views, R.id.tv_content_sign)); // not logged in at start
    }

    @Test
    public void eachButtonOfThePermanentNotificationOpensItsScreen() {
        assertEquals("com.lorvaria.cleaner.junkclean.JunkCleanActivity", click(2).getComponent().getClassName());
        assertEquals("com.lorvaria.cleaner.boost.BoostActivity", click(4).getComponent().getClassName());
        // The sign slot opens HomeActivity on tab 1, the same profile tab the profile-tab tests
        // open.
        Intent sign = click(8);
        assertEquals(HomeActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(1, sign.getIntExtra("tab", -1));
        assertEquals("com.lorvaria.cleaner.main.CleanerStartActivity", click(0).getComponent().getClassName());
    }

    @Test
    public void floatBallActionOpensTheNamedApp() {
        // The receiver is called directly with the action and package extras; for this app's own
        // package it starts CleanerADStartActivity.
        Intent action = new Intent(app, XMNotificationManager.NotificationReceiver.class)
                .putExtra("action", "action_float_ball").putExtra("packageName", app.getPackageName());
        new XMNotificationManager.NotificationReceiver().onReceive(app, action);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lorvaria.cleaner.main.CleanerADStartActivity", started.getComponent().getClassName());
    }

    /** The button's PendingIntent (request code = its key) delivered to the receiver; returns the screen started. */
    private Intent click(int requestCode) {
        // FLAG_NO_CREATE only looks up an existing PendingIntent and yields null when none was
        // registered with this request code and component, which assertNotNull catches. Matching
        // ignores extras, so the saved intent carries the button's own extras.
        PendingIntent pending = PendingIntent.getBroadcast(app, requestCode,
                new Intent(app, XMNotificationManager.NotificationReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(pending);
        Intent broadcast = shadowOf(pending).getSavedIntent();
        new XMNotificationManager.NotificationReceiver().onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
