/*
 * Robolectric tests of the rating prompt. Leaving the boost screen opens the rate guide, five
 * stars open the store and mark the app rated, and two stars lead to a feedback page whose text
 * reaches the stub service. A separate test pins when RateDialogHelper.shouldShow allows the
 * prompt. All tests start from the launch count raised in setUp and read the same SettingsUtils
 * preferences that shouldShow consults.
 */
package com.lorvaria.cleaner.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.boost.BoostActivity;
import com.lorvaria.cleaner.dialog.RateDialogHelper;
import com.lorvaria.cleaner.feedback.FeedbackActivity;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.stub.CleanerApi;
import com.lorvaria.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's start counted one launch
        SettingsUtils.increaseLaunchCount(app);
        // Together with the launch counted at start, this brings the count to three; the second
        // test shows that a count of two keeps the prompt hidden.
        SettingsUtils.increaseLaunchCount(app);
    }

    /** A finger put down on the star and lifted. */
    private static void rate(RateGuideActivity activity, int starId) {
        // A measure and layout pass comes first, because without it the star has no size and no
        // screen position, and the touch would land at 0,0.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View star = activity.findViewById(starId);
        int[] at = new int[2];
        star.getLocationOnScreen(at);
        // The touch point is the middle of the star, e.g. a star at x 300 that is 100 wide is hit
        // at x 350.
        float x = at[0] + star.getWidth() / 2f;
        float y = at[1] + star.getHeight() / 2f;
        // Both events go to the whole star bar, not to the star itself, with the same point 50 ms
        // apart, so the bar sees a tap rather than a drag.
        View bar = activity.findViewById(R.id.rate_guide_stars);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void leavingBoostShowsTheRatePageAndFiveStarsOpenTheStore() {
        // This holds only because setUp raised the launch count and no cancel has been recorded
        // yet.
        assertTrue(RateDialogHelper.shouldShow());
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        // Back on the boost screen triggers the prompt and records one cancel, which counts toward
        // the limit checked in the second test.
        boost.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent shown = shadowOf(boost).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(1, SettingsUtils.getCancelCount(app));

        RateGuideActivity page = Robolectric.buildActivity(RateGuideActivity.class, shown).setup().get();
        rate(page, R.id.rate5);
        // Five stars show the fifth-level comment text and the high-rating panel, and hide the
        // feedback button.
        assertEquals(page.getString(R.string.rate_guide_levelfive_comment_text),
                ((TextView) page.findViewById(R.id.rate_guide_comment)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rate_guide_high).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rate_guide_feedback).getVisibility());
        page.findViewById(R.id.rate_guide_rate).performClick();

        // The rate button opens this package's store page, finishes the guide and sets the rate
        // flag, after which shouldShow turns false.
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(page.isFinishing());
        assertTrue(SettingsUtils.getRateFlag(app));
        assertFalse(RateDialogHelper.shouldShow());
    }

    @Test
    public void askingWaitsForLaunchesADayBetweenAndStopsAfterThreeTimes() {
        long now = System.currentTimeMillis();
        // A cancel 23 hours ago is too recent; one 25 hours ago passes the one-day gap, so with
        // three launches the prompt is allowed.
        SettingsUtils.setCancelTime(app, now - 23 * 60 * 60 * 1000L);
        assertFalse(RateDialogHelper.shouldShow());
        SettingsUtils.setCancelTime(app, now - 25 * 60 * 60 * 1000L);
        assertTrue(RateDialogHelper.shouldShow());
        // Three cancels stop it even after a day. Back at two cancels, the launch count decides,
        // and two launches are not enough.
        SettingsUtils.setCancelCount(app, 3);
        assertFalse(RateDialogHelper.shouldShow());
        SettingsUtils.setCancelCount(app, 2);
        SettingsUtils.getPrefs(app).edit().putInt("launch_count", 2).commit();
        assertFalse(RateDialogHelper.shouldShow());
    }

    @Test
    public void aLowRatingLeadsToTheFeedbackPageWhichSendsTheText() throws Exception {
        // The feedback submit sends to the stub service, so it must be running first.
        StubServer.ensureRunning();
        RateGuideActivity page = Robolectric.buildActivity(RateGuideActivity.class).setup().get();
        rate(page, R.id.rate2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rate_guide_low).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rate_guide_stars).getVisibility());
        page.findViewById(R.id.rate_guide_feedback).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // An empty submit only shows the empty-text toast. The second submit sends in the
        // background, hence the wait for the page to finish.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("扫描太慢");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitUntilFinishing(feedback);
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        // The stub keeps each feedback as an array whose first element is the text; the last entry
        // is this test's.
        assertEquals("扫描太慢", CleanerApi.feedback().get(CleanerApi.feedback().size() - 1)[0]);
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper so callbacks posted by the
        // background send get run. On timeout it returns quietly and the caller's assertion
        // reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
