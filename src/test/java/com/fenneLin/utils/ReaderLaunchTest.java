/*
 * Robolectric tests of the ways into the reader and of where server answers are stored.
 * LaunchHelper with a novel JSON must reach SurveyWebView at the setup config's home url, with the
 * device user and the hascoin value stored on the way. Scheme links go through SchemeActivity: its
 * own scheme and the app's novel scheme open a page, and any other scheme opens nothing.
 * ScoreTaskApi calls are made in order: device user, then task list, then task status. The test
 * checks that their results land in AppConfig.taskInfo and ConfigPrefs, where the pages read them.
 */
package com.fenneLin.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.fenneLin.ReaderTestSupport;
import com.fenneLin.activityComm.SchemeActivity;
import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.app.AppConfig;
import com.fenneLin.bean.TaskInfo;
import com.fenneLin.prefs.ConfigPrefs;
import com.obraren.sceneadsdk.launch.LaunchHelper;
import com.ymad.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenneLin.ReaderTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderLaunchTest {
    private ReaderTestSupport reader;

    @Before
    public void setUp() {
        reader = new ReaderTestSupport();
    }

    @After
    public void tearDown() {
        reader.close();
    }

    @Test
    public void novelLaunchOpensReaderHomeWithSetupConfig() throws Exception {
        // The launch returns true at once, but the screen starts later, so the test waits on the
        // application's started activities.
        assertTrue(LaunchHelper.launch(reader.app, "{\"type\":\"novel\"}"));
        Intent[] started = new Intent[1];
        await("the reader screen", () -> (started[0] = shadowOf(reader.app).getNextStartedActivity()) != null);
        assertEquals(SurveyWebView.class.getName(), started[0].getComponent().getClassName());
        // the reader home comes from the setup config, and the device user was fetched on the way
        assertEquals("http://www.reader.example/app/home?pid=" + ReaderTestSupport.PID, started[0].getStringExtra("url"));
        // A positive user id shows the device user was fetched. The -1 default of the hascoin read
        // would show the value was never stored.
        assertTrue(ConfigPrefs.getUser().getUserId() > 0);
        assertEquals(7, ConfigPrefs.GetInt("hascoin", -1));

        SurveyWebView page = reader.build(SurveyWebView.class, started[0]);
        // The title bar is taken as the parent of the title text container, not by an id of its
        // own.
        View titleBar = (View) page.findViewById(R.id.ym_title_text_container).getParent();
        // the server's title-bar colour replaced the launch's white
        assertEquals(0xFF2196F3, ((ColorDrawable) titleBar.getBackground()).getColor());
        // The page must load exactly the url it was started with.
        assertEquals(started[0].getStringExtra("url"), shadowOf(ReaderTestSupport.webView(page)).getLastLoadedUrl());
    }

    @Test
    public void schemeLinksOpenTheirUrlAndOtherSchemesNothing() throws Exception {
        String target = "http://www.reader.example/book/5";
        // The target is Uri.encode'd so its own ':' and '/' stay inside the query parameter. The
        // test then checks that it arrives decoded as the url extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yuemeng://open?url=" + Uri.encode(target)));
        // Resolving first proves the manifest routes this scheme to SchemeActivity, since the
        // build below names the class directly.
        ComponentName handler = link.resolveActivity(reader.app.getPackageManager());
        assertEquals(SchemeActivity.class.getName(), handler.getClassName());
        reader.build(SchemeActivity.class, link);
        Intent[] started = new Intent[1];
        await("the linked page", () -> (started[0] = shadowOf(reader.app).getNextStartedActivity()) != null);
        assertEquals(target, started[0].getStringExtra("url"));

        // the app's own novel scheme without a url opens the reader home
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse(reader.app.getPackageName() + ".novel://open"));
        assertEquals(SchemeActivity.class.getName(), own.resolveActivity(reader.app.getPackageManager()).getClassName());
        reader.build(SchemeActivity.class, own);
        await("the reader home", () -> (started[0] = shadowOf(reader.app).getNextStartedActivity()) != null);
        assertTrue(started[0].getStringExtra("url").startsWith("http://www.reader.example/app/home"));

        // This activity is built directly, bypassing manifest resolution, so this checks that
        // SchemeActivity itself ignores the other scheme.
        reader.build(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("other://open?url=" + Uri.encode(target))));
        // Five idle rounds give any late start a chance to show up before the null check.
        for (int i = 0; i < 5; i++) await("idle", () -> true);
        assertNull(shadowOf(reader.app).getNextStartedActivity());
    }

    @Test
    public void taskListAndTaskStatusLandWhereThePageReadsThem() throws Exception {
        boolean[] done = new boolean[1];
        // The device user comes first, and code 0 marks success. The done flag is then reset and
        // reused for the task list.
        ScoreTaskApi.GetImeiUser((id, code, data, other) -> done[0] = code == 0);
        await("the device user", () -> done[0]);
        done[0] = false;
        ScoreTaskApi.GetTaskList((id, code, data, other) -> done[0] = true);
        await("the task list", () -> done[0]);
        // the task ScoreTaskApi picks is the one the ad page reads (app.AppConfig.taskInfo)
        TaskInfo task = AppConfig.taskInfo;
        assertNotNull(task);
        // Id 501, 40 coins and a count of 3 are the values the task list answer carries for the
        // picked task.
        assertEquals(501, task.getId());
        assertEquals(40, task.getCoinRewardCount());
        assertEquals(3, task.getTaskCount());

        // QueryTaskStatus takes no callback, so the test waits for task_status_time to be written;
        // 0 is the unread default.
        ScoreTaskApi.QueryTaskStatus();
        await("the task status", () -> ConfigPrefs.GetLong("task_status_time", 0) > 0);
        assertEquals(1, ConfigPrefs.GetInt("task_status", -1));
        // each text under its own key
        assertEquals("看一会小说，前面还有很多零钱任务等着你", ConfigPrefs.GetString("task_tip_title", null));
        assertEquals("赚零钱任务提醒", ConfigPrefs.GetString("task_tip_desc", null));
    }
}
