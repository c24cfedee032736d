/*
 * Sends requests to WeChat through its open SDK. createApi builds and registers an API object from
 * the wxAppId in SdkManager's params each time one is needed, and launch sends an
 * open-mini-program request at once. launchWithShare builds a share message, fetches its thumbnail
 * with download and sends it from the runnable it hands to ThreadUtils.execute. Neither method
 * learns how WeChat answered; both only log whether sendReq handed the request over.
 */
package com.obraren.sceneadsdk.miniprogram;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.core.SdkParams;
import com.obraren.sceneadsdk.log.LogUtils;
import com.obraren.sceneadsdk.thread.ThreadUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens and shares WeChat mini programs through the WeChat open SDK (the SDK's wxAppId param).
 */
public class MiniProgramUtils {

    private static final String TAG = "MiniProgramUtils";
    /** WeChat takes mini-program thumbnails up to 128 KB. */
    private static final int MAX_THUMB_BYTES = 128 * 1024;

    private static IWXAPI createApi(Context context) {
        SdkParams params = SdkManager.getParams();
        // Without params the app id is null, and the API object is still created and registered
        // with it.
        String appId = params != null ? params.getWxAppId() : null;
        // A new API object is made and registered on every call; nothing is cached between
        // requests.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
        return api;
    }

    /** Opens the mini program sourceId at path (the release or the preview version). */
    public static boolean launch(Context context, String sourceId, String path, boolean isRelease) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = sourceId;
        req.path = path;
        req.miniprogramType = isRelease ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                : WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        // true means only that the request was handed to WeChat, not that the mini program opened.
        boolean sent = createApi(context).sendReq(req);
        LogUtils.log(TAG, "launch " + sourceId + " sent=" + sent);
        return sent;
    }

    /** Shares the mini program to a WeChat chat, with the image at imgUrl as its thumbnail. */
    public static void launchWithShare(final Context context, final String sourceId, final String path,
                                       final String imgUrl, final String title, final boolean isRelease) {
        // All the work, including the blocking thumbnail download, runs inside this runnable
        // rather than inline in the caller, so the method returns at once and its result is only
        // logged.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                WXMiniProgramObject object = new WXMiniProgramObject();
                object.webpageUrl = imgUrl;
                object.userName = sourceId;
                object.path = path;
                object.miniprogramType = isRelease ? WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                        : WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                WXMediaMessage message = new WXMediaMessage(object);
                message.title = title;
                // A failed, missing or oversized thumbnail leaves thumbData null, and the message
                // is sent without it.
                message.thumbData = download(imgUrl);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The timestamp makes each share's transaction string distinct.
                req.transaction = "miniProgram" + System.currentTimeMillis();
                req.message = message;
                // WXSceneSession sends the share to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                boolean sent = createApi(context).sendReq(req);
                LogUtils.log(TAG, "share " + sourceId + " sent=" + sent);
            }
        });
    }

    private static byte[] download(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        // try-with-resources closes the stream on every path, including the early null return.
        try (InputStream in = new URL(imgUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at the first read that returns zero or less.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                // With 8 KB reads, a 128 KB image fills sixteen buffers and reaches exactly 131072
                // bytes, which still passes; a seventeenth read pushes the size past the limit and
                // download returns null.
                if (out.size() > MAX_THUMB_BYTES) {
                    return null;
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
