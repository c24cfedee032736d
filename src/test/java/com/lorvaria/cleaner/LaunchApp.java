/*
 * One Robolectric test method walks the app screen by screen. launch first makes sure StubServer
 * is running and pauses frame callbacks. It then grants the permissions and builds the first
 * intent. After that it loops: start an activity, print its view tree, find the next intent, until
 * there is none or MAX_SCREENS is reached. main lets the same walk run from a command line. It
 * puts its first two arguments into the launch.activity and launch.extras properties before
 * JUnitCore runs the class.
 */
package com.lorvaria.cleaner;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaria.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the app on a machine with no Android device. It starts the back-end stand-in
 * when nothing listens on its port, grants the runtime permissions the manifest asks for, launches the
 * manifest's MAIN/LAUNCHER activity (or the activity named by -Dlaunch.activity, with -Dlaunch.extras=k=v,k2=v2
 * as string extras, or k:int=5 for an int), lets the main looper run, follows each activity the app starts,
 * and prints every activity reached with its visible views (class, #id, "text").
 * Not matched by Surefire's default includes: run it with {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * A cap on the number of screens, so activities that keep starting each other end the walk
     * after eight starts.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void launch() throws Exception {
        StubServer.ensureRunning();
        // frames come only as the clock moves, so endless animations (the money float) cannot hold the looper
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        grantRequestedPermissions(app);
        Intent intent = startIntent(app);
        List<Activity> reached = new ArrayList<>();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // The walk ends when no next intent is found, when start gives no activity, or after eight
        // activities.
        while (intent != null && reached.size() < MAX_SCREENS) {
            Activity activity = start(intent);
            if (activity == null) break;
            reached.add(activity);
            // "(finished)" marks an activity that finished itself during setup or while the looper
            // ran.
            System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            dump(activity.getWindow().getDecorView(), "  ");
            // The next screen is whatever this activity, or failing that the application, started.
            intent = nextActivityIntent(shadowApp, activity);
        }
        // An empty list fails the test, so the exit code of main becomes 1.
        if (reached.isEmpty()) throw new AssertionError("no activity could be started");
        System.out.println("Settled on " + reached.get(reached.size() - 1).getClass().getName());
    }

    /** Starts one activity and lets the main looper (and the stand-in's answers) run for a while. */
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // network answers arrive on other threads: give them time; the clock moves with it (timed ads end)
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // A last idle runs whatever the final round posted.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent nextActivityIntent(ShadowApplication shadowApp, Activity from) {
        // Starts made from the activity are recorded on its shadow, and starts made through the
        // application context on the application's shadow. So the activity is asked first.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowApp.getNextStartedActivity();
        // An implicit intent that resolves inside this package gets that component and the loop
        // ends. Otherwise it is logged and the next intent is taken from the application's queue.
        // The activity's queue is not asked again.
        while (next != null && next.getComponent() == null) { // implicit intents: resolve within the app
            ComponentName c = next.resolveActivity(from.getPackageManager());
            if (c != null && c.getPackageName().equals(from.getPackageName())) {
                next.setComponent(c);
            } else {
                System.out.println("   (started outside the app: " + next + ")");
                next = shadowApp.getNextStartedActivity();
            }
        }
        return next;
    }

    private static Intent startIntent(Context ctx) {
        String name = System.getProperty("launch.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        } else {
            // A leading '.' is read as relative to the app package. With package pkg,
            // ".main.HomeActivity" becomes "pkg.main.HomeActivity".
            intent = new Intent().setClassName(ctx, name.startsWith(".") ? ctx.getPackageName() + name : name);
        }
        String extras = System.getProperty("launch.extras");
        if (extras != null && !extras.isEmpty()) {
            // Pairs are split on ',' so values cannot contain commas. Each pair needs an '=';
            // without one, substring(0, -1) throws.
            for (String kv : extras.split(",")) {
                int eq = kv.indexOf('=');
                String key = kv.substring(0, eq);
                String value = kv.substring(eq + 1);
                // "count:int=5" puts Integer 5 under "count"; the 4 removed is the length of
                // ":int". A non-number value makes parseInt throw NumberFormatException. The split
                // is at the first '=', so "a=b=c" gives key "a" and value "b=c".
                if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
        }
        return intent;
    }

    static void grantRequestedPermissions(Application app) throws PackageManager.NameNotFoundException {
        // GET_PERMISSIONS fills requestedPermissions. It is null when the manifest asks for none,
        // hence the check.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // The id is printed only when the view has one and resources to look it up in.
        String id = v.getId() != View.NO_ID && v.getResources() != null ? safeName(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            // getResourceEntryName throws a RuntimeException for an id that is not in the
            // resources; the view is then printed without an id.
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launch.activity", args[0]);
        if (args.length > 1) System.setProperty("launch.extras", args[1]);
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exits 0 only when the launch test passed; failure traces go to stderr first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
