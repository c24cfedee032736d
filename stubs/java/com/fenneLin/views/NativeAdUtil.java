/*
 * Stand-in for the reader SDK's ad reporting (com.fenneLin.views.NativeAdUtil): ad-serving code, absent from the
 * project. It keeps the load, click and show reports in memory per ad id, so the reward-video paths run.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NativeAdUtil {
    private static final NativeAdUtil INSTANCE = new NativeAdUtil();

    /** The reports so far, as "load:<adId>:<ok>", "click:<adId>" and "show:<adId>". */
    private final List<String> reports = new ArrayList<>();

    public static NativeAdUtil getsInstance() {
        return INSTANCE;
    }

    public synchronized void load(String adId, boolean ok) {
        report("load:" + adId + ":" + ok);
    }

    public synchronized void click(Activity activity, String adId, int downX, int downY, int upX, int upY) {
        report("click:" + adId);
    }

    public synchronized void show(String adId) {
        report("show:" + adId);
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void report(String line) {
        reports.add(line);
        Log.i("NativeAdUtil", line);
    }
}
