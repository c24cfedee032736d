/*
 * Test helper for the reader SDK: its constructor makes sure StubServer runs, clears
 * ReaderLauncher's set-up flag and initialises the reader with PID. Tests open screens through
 * openReader or build, which records every ActivityController so close can destroy them after the
 * test. await runs the main looper in 50 ms steps until a condition holds, and the static helpers
 * reach a screen's web view and its JavaScript Client object and feed it touch events.
 */
package com.fenneLin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.utils.ReaderLauncher;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.YmConfig;
import com.lorvaria.stub.StubServer;
import com.ymad.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the reader SDK tests: init against the back-end stand-in, open reader pages, wait for answers. */
public final class ReaderTestSupport {
    /** The app's novel app key (scenesdk_novel_app_key), the reader's product id. */
    public static final String PID = "lorvaria_cleaner";

    /**
     * Every controller built, in order, so close can take each screen through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    public final Application app;

    public ReaderTestSupport() {
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        // A static flag, so without this reset its value would carry over from an earlier test in
        // the same process.
        ReaderLauncher.setupConfigRequested = false;
        YmConfig.initNovel(app, PID);
    }

    /** Idles the main looper (advancing its clock) until the condition holds, at most 20 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike GameTestSupport.waitFor, each pass idles first and then checks; a condition that
        // holds after 300 ms of looper time passes on the sixth pass.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Opens the url the way the SDK does (YmConfig.openReader) and builds the reader screen it starts. */
    public SurveyWebView openReader(String url) throws InterruptedException {
        YmConfig.openReader(url);
        Intent[] started = new Intent[1];
        // The intent is stored in a one-element array because getNextStartedActivity consumes it
        // and a lambda cannot assign a local.
        await("the reader screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return build(SurveyWebView.class, started[0]);
    }

    public <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    public static CommonWebView webView(Activity a) {
        return a.findViewById(R.id.ym_content_wv);
    }

    /** The page's "Client" object, as the page's JavaScript sees it. */
    public static CommonWebView.Client client(Activity a) {
        // The cast assumes the object registered under CommonWebView.JS_NAME is a
        // CommonWebView.Client.
        return (CommonWebView.Client) shadowOf(webView(a)).getJavascriptInterface(CommonWebView.JS_NAME);
    }

    /** A user's touch on the page (down at y1, up at y2): a tap when equal, a swipe otherwise. */
    public static void touch(CommonWebView wv, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and x 100; the up comes 100 ms later, so equal y
        // values make a tap and 900 to 200 an upward swipe.
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    /** Destroys the screens built here, so the reader's page stack is empty for the next test. */
    public void close() {
        for (ActivityController<?> c : controllers) {
            // Taken down in the order a real screen goes, so each screen's stop and destroy code
            // runs.
            c.pause().stop().destroy();
        }
        controllers.clear();
    }
}
