/*
 * Checks that NotificationMonitor clears notifications only from apps blocked in
 * NotificationListenManager. It also checks that the service keeps a record of what it cleared
 * plus a summary notification, and sweeps again when cleaning is switched back on. The screen
 * tests drive NotificationManagerActivity: with listener access it lists the installed apps and
 * lets a row tap block one. Without access it shows the permission panel, opens the system
 * listener settings and adds an overlay guide. setUp nulls three singletons' static instance and
 * installs two packages, so each test starts from fresh singleton state with exactly two apps to
 * list.
 */
package com.lorvaria.cleaner.notificationListen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.appmanager.data.NotificationAppInfo;
import com.lorvaria.cleaner.main.NotificationPermissionChecker;
import com.lorvaria.cleaner.notificationListen.service.NotificationMonitor;
import com.lorvaria.cleaner.setting.Switch;
import com.lorvaria.cleaner.utils.PageNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The listener service, the notification-manager screen and its access guide. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    /**
     * Both packages are installed in setUp; CHAT is blocked directly in the service test, NEWS is
     * blocked from the screen.
     */
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without these resets a block or cleaned record left by an earlier test would survive in
        // the singletons and change the counts asserted here.
        reset(NotificationListenManager.class);
        reset(NotificationFilter.class);
        reset(NotificationPermissionChecker.class);
        install(CHAT, "Chat");
        install(NEWS, "News");
    }

    @Test
    public void serviceClearsOnlyBlockedAppsNotificationsAndCountsThem() {
        NotificationListenManager manager = NotificationListenManager.getInstance(app);
        manager.setBlocked(CHAT, true);
        // create() alone runs onCreate; notifications are then added to the shadow's active list
        // by hand and onNotificationPosted is called directly, as the system would.
        ServiceController<NotificationMonitor> controller = Robolectric.buildService(NotificationMonitor.class).create();
        NotificationMonitor service = controller.get();
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        shadow.addActiveNotification(NEWS, 1, notification("headline", false));
        // An ongoing notification from the blocked app; it must survive the clean.
        shadow.addActiveNotification(CHAT, 2, notification("ongoing call", true));
        String chatKey = shadow.addActiveNotification(CHAT, 3, notification("hello", false));

        // Only key 3 goes: NEWS is not blocked and CHAT 2 is ongoing, so 2 of the 3 active
        // notifications stay.
        service.onNotificationPosted(find(service, chatKey));

        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(2, left.length);
        for (StatusBarNotification sbn : left) {
            assertFalse(chatKey.equals(sbn.getKey()));
        }
        assertEquals(1, manager.getCleanedNotifications().size());
        assertEquals("hello", manager.getCleanedNotifications().get(0).getString("title"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary notification under SUMMARY_TAG with id 0 appears once something has been
        // cleaned; destroying the service removes it at the end.
        assertNotNull(shadowOf(nm).getNotification(NotificationListenManager.SUMMARY_TAG, 0));

        // Cleaning switched off: nothing more is cleared; switched on again, the service sweeps.
        manager.setCleanEnabled(false);
        // With cleaning off, CHAT 4 is left alone, so 3 notifications are active.
        String second = shadow.addActiveNotification(CHAT, 4, notification("again", false));
        service.onNotificationPosted(find(service, second));
        assertEquals(3, service.getActiveNotifications().length);
        // Turning cleaning back on sweeps the active list once the main looper runs: CHAT 4 goes,
        // leaving 2, and the cleaned record grows to 2.
        manager.setCleanEnabled(true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.getActiveNotifications().length);
        assertEquals(2, manager.getCleanedNotifications().size());

        controller.destroy();
        assertNull(shadowOf(nm).getNotification(NotificationListenManager.SUMMARY_TAG, 0));
    }

    @Test
    public void screenListsAppsAndBlockingOneTakesEffect() {
        // Access is granted before opening, since the screen chooses on creation between the
        // content panel and the permission panel.
        grantAccess();
        ActivityController<NotificationManagerActivity> controller = open();
        NotificationManagerActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lny_notification_content).getVisibility());
        final ListView list = activity.findViewById(R.id.lv_notification_apps);
        // The app list fills asynchronously; the two packages from setUp give exactly 2 rows.
        waitFor(() -> list.getCount() == 2);

        int news = position(list, NEWS);
        // The row view is built from the adapter so the item click has a view to pass; the click
        // toggles NEWS to blocked.
        list.performItemClick(list.getAdapter().getView(news, null, list), news, news);
        ShadowLooper.idleMainLooper();
        NotificationListenManager manager = NotificationListenManager.getInstance(app);
        assertTrue(manager.isBlocked(NEWS));
        assertFalse(manager.isBlocked(CHAT));
        // A freshly built row reflects the new blocked state through its switch.
        View row = list.getAdapter().getView(position(list, NEWS), null, list);
        assertTrue(((Switch) row.findViewById(R.id.switch_notification_app)).isChecked());

        ServiceController<NotificationMonitor> service = Robolectric.buildService(NotificationMonitor.class).create();
        ShadowNotificationListenerService shadow = Shadow.extract(service.get());
        shadow.addActiveNotification(CHAT, 1, notification("chat", false));
        String key = shadow.addActiveNotification(NEWS, 2, notification("news", false));
        // With NEWS now blocked, posting its notification clears it and leaves only CHAT's, so 1
        // stays active and the NEWS row counts 1.
        service.get().onNotificationPosted(find(service.get(), key));
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.get().getActiveNotifications().length);
        assertEquals(1, ((NotificationAppInfo) list.getAdapter().getItem(position(list, NEWS))).getNotificationCount());

        // The clear button empties the cleaned record kept by the manager.
        activity.findViewById(R.id.btn_clear_cleaned).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, manager.getCleanedNotifications().size());
        service.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAccessTheScreenOpensSettingsWithTheGuide() {
        ActivityController<NotificationManagerActivity> controller = open();
        NotificationManagerActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lny_notification_permission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lny_notification_content).getVisibility());

        // Without access the button starts the system notification-listener settings and also adds
        // the guide overlay through the WindowManager.
        activity.findViewById(R.id.btn_open_permission).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        View guide = null;
        // The guide is picked out among all views added to the WindowManager by the static_switch
        // it contains.
        for (View v : shadowWm.getViews()) {
            if (v.findViewById(R.id.static_switch) != null) {
                guide = v;
            }
        }
        assertNotNull(guide);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) guide.getLayoutParams()).type);
        assertTrue(((Switch) guide.findViewById(R.id.static_switch)).isChecked());
        // Still attached after the looper runs, so the guide stays up until tapped, and the tap
        // removes it.
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isAttachedToWindow());
        guide.performClick();
        assertFalse(guide.isAttachedToWindow());

        grantAccess();
        // The screen checks access again on resume, so granting it and resuming swaps the
        // permission panel for the content panel.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.lny_notification_permission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lny_notification_content).getVisibility());
        controller.pause().stop().destroy();
    }

    private ActivityController<NotificationManagerActivity> open() {
        // openNotificationManager must report success and start the screen on the application
        // context; that started intent builds the activity, so the screen is opened as the app
        // opens it.
        assertTrue(PageNavigator.openNotificationManager(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationManagerActivity.class, intent).setup();
    }

    private void grantAccess() {
        // Android lists enabled listeners in this secure setting as package/class names; adding
        // the monitor's name is what access checks read.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitor.class.getName());
    }

    /**
     * Finds the adapter row for a package, failing the test when it is not listed.
     */
    private static int position(ListView list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (packageName.equals(((NotificationAppInfo) list.getAdapter().getItem(i)).getPackageName())) {
                return i;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

    /**
     * Fetches the service's own StatusBarNotification for a key, since onNotificationPosted is
     * called with that object.
     */
    private static StatusBarNotification find(NotificationMonitor service, String key) {
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                return sbn;
            }
        }
        throw new AssertionError(key);
    }

    private Notification notification(String title, boolean ongoing) {
        Notification notification = new Notification.Builder(app, "test")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setOngoing(ongoing)
                .build();
        return notification;
    }

    /**
     * nonLocalizedLabel gives each package a display label without any resources.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each class passed must declare a static field named exactly instance, or getDeclaredField
     * throws and setUp fails.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Exceptions from the condition or an interrupted sleep are wrapped in AssertionError; the
     * timeout's own AssertionError is an Error, so it passes through the catch unchanged.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before the first drain of the looper, so an already true
            // condition returns at once.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
