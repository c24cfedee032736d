/*
 * Receives callbacks from the push SDK's intent service and logs each one. A client id triggers
 * tag upload through PushTagManager. A non-empty transparent-message payload is decoded as JSON
 * into a PushMessage, which PushTagManager shows as a notification. The remaining callbacks only
 * log.
 */
package com.lorvaria.cleaner.push;

import android.content.Context;
import android.text.TextUtils;

import com.lorvaria.cleaner.utils.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.log(TAG, "onReceiveServicePid: " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.log(TAG, "onReceiveClientId: " + clientId);
        // The fixed code is what makes PushTagManager upload tags; the id itself is not passed on.
        PushTagManager.getInstance().onClientIdReceived(PushConstants.PushCode.CLIENT_ID_RECEIVED);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Logger.log(TAG, "onReceiveMessageData");

        // A null message, a null payload and a zero-length payload are all ignored without a
        // notification.
        if (msg != null) {
            String messageId = msg.getMessageId();
            byte[] payload = msg.getPayload();

            if (payload != null) {
                if (payload.length > 0) {
                    // Decoded with the platform default charset, which on Android is UTF-8.
                    String data = new String(payload);
                    Logger.log(TAG, "payload\uff1a" + data);

                    // A null result, from empty or non-JSON data, means no notification is shown.
                    PushMessage message = parseMessage(messageId, data);
                    if (message != null) {
                        PushTagManager.getInstance().showNotification(message);
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.log(TAG, "onReceiveOnlineState: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Logger.log(TAG, "onReceiveCommandResult");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.log(TAG, "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.log(TAG, "onNotificationMessageClicked");
    }

    /**
     * Returns null for empty text or invalid JSON. A payload of {"title":"Hi"} yields title "Hi"
     * and content "", since optString returns an empty string for a missing key. The timestamp is
     * the local receive time.
     */
    private PushMessage parseMessage(String messageId, String message) {
        if (!TextUtils.isEmpty(message)) {
            PushMessage messageEntry = new PushMessage();
            try {
                JSONObject json = new JSONObject(message);
                messageEntry.setTimestamp(System.currentTimeMillis());
                messageEntry.setMessageId(messageId);
                messageEntry.setTitle(json.optString("title"));
                messageEntry.setContent(json.optString("content"));
                return messageEntry;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
