// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk): the SDK is served only from its vendor's own
// repository, not from Maven Central. It registers the app's intent service, hands it a client id kept per
// install, stores the tags setTag sends, and delivers a transmit message that a test or the launch class hands it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private final List<String> tags = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<? extends Service> serviceClass) {
        pushServiceClass = serviceClass;
        deliverClientId(context.getApplicationContext());
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
        intentService = null;
        deliverClientId(context.getApplicationContext());
    }

    /** The client id of this install once the SDK is initialised, else null. */
    public synchronized String getClientid(Context context) {
        if (pushServiceClass == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            // The id is a random UUID kept in this app's preferences and made without any server,
            // whereas the Getui SDK's client id is assigned when it registers with Getui's push
            // servers.
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    /** 0 when the tags are stored; non-zero (nothing stored) before initialize or without tags. */
    public synchronized int setTag(Context context, Tag[] tagArray, String sn) {
        if (pushServiceClass == null || tagArray == null) {
            return 1;
        }
        tags.clear();
        for (Tag tag : tagArray) {
            tags.add(tag.getName());
        }
        return 0;
    }

    /** The tag names of the last setTag call. */
    public synchronized List<String> getTags() {
        return new ArrayList<>(tags);
    }

    /** Test and launch hook: the push service receives a transmit message and hands it to the intent service. */
    public void sendTransmitMessage(final Context context, final String messageId, final byte[] payload) {
        final GTIntentService service = service();
        if (service == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTTransmitMessage msg = new GTTransmitMessage(messageId, payload);
                service.onReceiveMessageData(context.getApplicationContext(), msg);
            }
        });
    }

    private void deliverClientId(final Context context) {
        final GTIntentService service = service();
        if (service == null || pushServiceClass == null) {
            return;
        }
        final String cid = getClientid(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(context, Process.myPid());
                service.onReceiveClientId(context, cid);
                service.onReceiveOnlineState(context, true);
            }
        });
    }

    private synchronized GTIntentService service() {
        if (intentService == null && intentServiceClass != null) {
            try {
                intentService = intentServiceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intentService;
    }
}
