/*
 * Robolectric tests that drive the score-task page (SurveyWebView) through its page client and
 * check what the user would see. Every test gets a fresh ReaderTestSupport, which is closed again
 * after the test. adPage builds an ad page and waits until its title carries the coin count.
 * playRewardVideo then asks the client for a reward video and catches the activity the page starts
 * for a result. It builds that RewardAdProxyActivity, waits for it to finish and hands its result
 * code back to the page. Each test then checks the award, the fail tip, or the video page's html
 * and back handling.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenneLin.ReaderTestSupport;
import com.fenneLin.views.NativeAdUtil;
import com.fenneLin.views.TaskProgressBar;
import com.fenneLin.views.VideoWebView;
import com.ymad.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.fenneLin.ReaderTestSupport.await;
import static com.fenneLin.ReaderTestSupport.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private ReaderTestSupport reader;

    @Before
    public void setUp() {
        reader = new ReaderTestSupport();
    }

    @After
    public void tearDown() {
        reader.close();
    }

    /** An ad page of the score task: it fetches the setup config, the task list and the device user itself. */
    private SurveyWebView adPage() throws InterruptedException {
        SurveyWebView a = reader.build(SurveyWebView.class, new Intent(reader.app, SurveyWebView.class)
                .putExtra("url", "http://www.reader.example/adtask").putExtra("adPage", true));
        // The title only begins with the coin label once the page has its data, so the task status
        // is checked after this wait and not before.
        await("the task page", () -> ((TextView) a.findViewById(R.id.ym_title_tv)).getText().toString().startsWith("我的金币("));
        assertEquals(0, client(a).getTaskStatus());
        return a;
    }

    /** Plays the page's reward video of the network and hands its result back to the page. */
    private Activity playRewardVideo(SurveyWebView a, String source) throws InterruptedException {
        // The last argument is the ad id; rewardVideoPaysOut later looks for "show:ad-7" among the
        // reports, so the two must stay in step.
        client(a).startRewardVideo("pos-1", "app-1", source, "ad-7");
        // A one-element array lets the await lambda keep the intent it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("the reward video", () -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // Pins the request code the page uses for reward videos, so changing it on either side
        // fails here.
        assertEquals(20000, started[0].requestCode);
        // The proxy is built from the exact intent the page started, so it sees the same source
        // and ids.
        Activity proxy = reader.build(RewardAdProxyActivity.class, started[0].intent);
        await("the video's end", proxy::isFinishing);
        // Returns the proxy's own result code to the page with no data, as Android does when a
        // started-for-result activity finishes.
        shadowOf(a).receiveResult(started[0].intent, shadowOf(proxy).getResultCode(), null);
        return proxy;
    }

    @Test
    public void rewardVideoPaysOut() throws Exception {
        SurveyWebView a = adPage();
        String before = ((TextView) a.findViewById(R.id.ym_title_tv)).getText().toString();
        // The coin count must start at 0, so the later 30 can only come from this video.
        assertEquals("我的金币(0)", before);
        Activity proxy = playRewardVideo(a, "ym_gdtsdk");
        // RESULT_OK shows that the proxy played the ym_gdtsdk video to its end.
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        assertTrue(NativeAdUtil.getsInstance().reports().contains("show:ad-7"));
        // The award lands later than the video's end, so the test waits for the title to go from 0
        // to 30 coins.
        await("the award", () -> ((TextView) a.findViewById(R.id.ym_title_tv)).getText().toString().equals("我的金币(30)"));
    }

    @Test
    public void videoOfAnUnknownNetworkShowsTheFailTip() throws Exception {
        SurveyWebView a = adPage();
        Activity proxy = playRewardVideo(a, "ym_othersdk");
        // A source the proxy does not know ends with RESULT_CANCELED. The page must answer it with
        // the progress bar's fail tip, not with an award.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).getResultCode());
        TaskProgressBar bar = a.findViewById(R.id.ym_progressBar_ll);
        await("the fail tip", () -> bar.isShow() && "开启失败".contentEquals(bar.getTipTitle()));
    }

    @Test
    public void videoAdPageShowsTheHtmlAndBackClosesIt() throws Exception {
        // A book url without the adPage extra, so this page does not do the task-page loading that
        // adPage waits for.
        SurveyWebView a = reader.build(SurveyWebView.class,
                new Intent(reader.app, SurveyWebView.class).putExtra("url", "http://www.reader.example/book/1"));
        String html = "<html><body><video src=\"http://www.ads-one.example/v.mp4\"></video></body></html>";
        // The html passed here must reach the VideoAdActivity unchanged; its web view gets it as
        // data, not as a url.
        client(a).showVideoAd(html);
        Intent[] started = new Intent[1];
        await("the video page", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        VideoAdActivity video = reader.build(VideoAdActivity.class, started[0]);
        assertEquals(html, shadowOf(firstWebView(video)).getLastLoadDataWithBaseURL().data);
        // Back must finish the video page, not stay on it.
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    /**
     * Assumes the VideoWebView is the first child of the content view. Another view there makes
     * the cast throw ClassCastException.
     */
    private static VideoWebView firstWebView(Activity a) {
        android.view.ViewGroup content = a.findViewById(android.R.id.content);
        return (VideoWebView) content.getChildAt(0);
    }
}
