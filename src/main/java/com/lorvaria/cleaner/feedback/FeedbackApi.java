/*
 * Sends a JSON body of the form {"data": {"content": ..., "contact": ...}} to the feedback path
 * under the base URL, through the request queue from BaseNetModel; the given listener receives the
 * service's reply.
 */
package com.lorvaria.cleaner.feedback;

import android.content.Context;

import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.net.ApiRequestHelper;
import com.lorvaria.cleaner.net.BaseNetModel;
import com.lorvaria.cleaner.net.CommonJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a feedback text to the cleaner service.
 */
public class FeedbackApi extends BaseNetModel {
    private static final String feedbackPath = "tool-cleaner-service/api/feedback";

    public FeedbackApi(Context context) {
        super(context);
    }

    public void sendFeedback(String content, String contact, NetworkHandleListener listener) {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            data.put("content", content);
            data.put("contact", contact);
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestQueue.add(new CommonJsonRequest(ApiRequestHelper.getBaseUrl() + feedbackPath, params, listener));
    }
}
