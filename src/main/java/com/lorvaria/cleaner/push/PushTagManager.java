/*
 * Lazily created singleton that starts the push SDK once and uploads a set of device tags when a
 * client id arrives. initialize() registers GeTuiPushService and GeTuiIntentService with the SDK.
 * The intent service later calls onClientIdReceived and showNotification. The two boolean flags
 * keep SDK setup and a successful tag upload to at most once per process.
 */
package com.lorvaria.cleaner.push;

import android.content.Context;
import android.text.TextUtils;

import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.notification.XMNotificationManager;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.DeviceUtils;
import com.lorvaria.cleaner.utils.Logger;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.List;

public class PushTagManager {

    private static final String TAG = "PushTagManager";

    private static PushTagManager instance = null;

    private Context context;

    private boolean initialized = false;

    private boolean tagsUploaded = false;

    public static PushTagManager getInstance() {
        if (instance == null) {
            synchronized (PushTagManager.class) {
                if (instance == null) {
                    instance = new PushTagManager();
                }
            }
        }
        return instance;
    }

    private PushTagManager() {
        // Uses the application context, so the singleton holds no activity.
        context = CleanerApplication.getAppContext();
    }

    public void initialize() {
        if (!initialized) {
            // The flag is set only after setup, and repeat calls do nothing.
            initPushSdk();

            initialized = true;
        }
    }

    public void showNotification(PushMessage message) {
        XMNotificationManager.showNotification(context, message);
    }

    public void onClientIdReceived(int code) {
        if (code == PushConstants.PushCode.CLIENT_ID_RECEIVED) {
            uploadTags();
        }
    }

    private void initPushSdk() {
        // 初始化个推
        PushManager.getInstance().initialize(context, GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);
    }

    private void uploadTags() {
        // A failed setTag leaves the flag false, so a later client-id callback retries the whole
        // upload.
        if (!tagsUploaded) {
            List<Tag> list = new ArrayList<Tag>();

            int installDays = DeviceUtils.getInstallDays(context);
            // Each value becomes a tag only when present: zero or negative counts and empty
            // strings are skipped. With 12 install days, 0 apps and an empty keyword, for example,
            // the list holds "12", the client id and the channel.
            if (installDays > 0) {
                Tag tag = new Tag();
                tag.setName(String.valueOf(installDays));
                list.add(tag);
            }

            String clientId = PushManager.getInstance().getClientid(context);
            if (!TextUtils.isEmpty(clientId)) {
                Tag tag = new Tag();
                tag.setName(clientId);
                list.add(tag);
            }

            String channel = DeviceUtils.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                Tag tag = new Tag();
                tag.setName(channel);
                list.add(tag);
            }

            int appCount = AppInfoUtils.getAppCount(context);
            if (appCount > 0) {
                Tag tag = new Tag();
                tag.setName(String.valueOf(appCount));
                list.add(tag);
            }

            String key = DeviceUtils.getKeyword(context);
            if (!TextUtils.isEmpty(key)) {
                Tag tag = new Tag();
                tag.setName(key);
                list.add(tag);
            }

            if (list.size() > 0) {
                // Copied into an array because setTag takes Tag[].
                Tag[] tags =  new Tag[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    tags[i] = list.get(i);
                }
                if (tags.length > 0) {
                    int status = PushManager.getInstance().setTag(context, tags, String.valueOf(System.currentTimeMillis()));
                    Logger.log(TAG, "setTag\uff1astatus = " + status);
                    // Only status 0 counts as success and stops further uploads.
                    if (status == 0) {
                        tagsUploaded = true;
                    }
                }
            }
        }
    }
}
