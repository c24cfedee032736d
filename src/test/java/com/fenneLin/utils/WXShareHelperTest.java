/*
 * A Robolectric test of sharing a reader page to WeChat and of the report that follows. It
 * registers a package named com.tencent.mm so the app sees WeChat installed, opens a reader page
 * and asks its client to share that page. The test then checks the extras of the request intent.
 * Next it builds WXEntryActivity with a response bundle shaped like the one WeChat sends back.
 * Finally it waits until ReaderApi counts one more share for the current user.
 */
package com.fenneLin.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.fenneLin.ReaderTestSupport;
import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.prefs.ConfigPrefs;
import com.lorvaria.stub.ReaderApi;
import com.lorvaria.cleaner.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenneLin.ReaderTestSupport.await;
import static com.fenneLin.ReaderTestSupport.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXShareHelperTest {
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
    public void pageShareBuildsAWeChatRequest() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only the package name is filled in; the request intent must then be addressed to that
        // package.
        shadowOf(reader.app.getPackageManager()).installPackage(wechat);
        SurveyWebView a = reader.openReader("http://www.reader.example/book/1");

        // The true argument picks the timeline scene, as the scene extra and
        // WXShareHelper.shareToTimeline checks below show.
        client(a).shareWebPage("http://www.reader.example/book/1", "第一章", "好书推荐", null, true, "bookId=1");
        Intent[] sent = new Intent[1];
        await("the request to WeChat", () -> (sent[0] = shadowOf(reader.app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // These extra keys are the ones the WeChat SDK writes into its request intent; the test
        // reads them back one by one.
        assertEquals("http://www.reader.example/book/1", sent[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("第一章", sent[0].getStringExtra("_wxobject_title"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(WXShareHelper.shareToTimeline);

        // WeChat calls the entry activity back with "sent": the share report reaches the reader back end
        long userId = ConfigPrefs.getUser().getUserId();
        // The count is read first, so the test checks for a rise of exactly one and does not
        // depend on earlier shares.
        int shares = ReaderApi.shares(userId);
        Bundle sentResp = new Bundle();
        // A fresh Resp is written into the bundle; its errCode of 0 is the sent case.
        new SendMessageToWX.Resp().toBundle(sentResp); // errCode 0: sent
        String content = "weixin://sendresp";
        // The checksum extra is built from the same content, sdk version 1 and package as the
        // extras beside it, so changing one of them means changing the checksum call too.
        reader.build(WXEntryActivity.class, new Intent(reader.app, WXEntryActivity.class).putExtras(sentResp)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", 2)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm")));
        await("the share report", () -> ReaderApi.shares(userId) == shares + 1);
    }
}
