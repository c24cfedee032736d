/*
 * Subclasses inherit an application context and one shared Volley queue, so requests from every
 * model use the same queue.
 */
package com.lorvaria.cleaner.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/** Base of the API models: the shared Volley queue (VolleyManager's default queue). */
public class BaseNetModel {
    protected Context context;
    protected RequestQueue requestQueue;

    public BaseNetModel(Context context) {
        // Keeps only the application context, so a model built from an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
        this.requestQueue = VolleyManager.getDefaultQueue(this.context);
    }

    protected String getUrl() {
        return "";
    }
}
