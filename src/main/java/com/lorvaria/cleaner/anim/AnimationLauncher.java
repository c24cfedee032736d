/*
 * Builds the intent for CleanResultActivity and starts it through PageNavigator. The intent
 * carries the type, items, size, time and whether a clean is still running. Boost results and
 * finished junk cleans open the page ready. startCleanAnimation marks a clean as pending and opens
 * the page in its running state, and showNextFunction later tells the open page that the clean is
 * done.
 */
package com.lorvaria.cleaner.anim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvaria.cleaner.utils.PageNavigator;

import java.util.ArrayList;

/**
 * Opens the clean result page ({@link CleanResultActivity}) after a boost or a junk clean.
 */
public class AnimationLauncher {

    /** The boost result: the boosted packages and the memory freed; a negative size means nothing needed boosting. */
    public static void launch(Context context, ArrayList<String> packages, long size, boolean animate) {
        // The boost time is stamped now, and a boost page is never opened in the cleaning state.
        start(context, CleanResultActivity.TYPE_BOOST, packages, size, System.currentTimeMillis(), false);
    }

    /** The junk result of a clean done a moment ago. */
    public static void showCleanResult(Activity activity, ArrayList<String> paths, long size, long time) {
        start(activity, CleanResultActivity.TYPE_JUNK, paths, size, time, false);
    }

    /** The junk result page while the clean runs; {@link #showNextFunction} tells it the clean is done. */
    public static void startCleanAnimation(Activity activity, ArrayList<String> packages, long size) {
        // Set before starting, so the new page's onCreate sees the flag and waits instead of
        // showing the result at once.
        CleanResultActivity.cleanPending = true;
        start(activity, CleanResultActivity.TYPE_JUNK, packages, size, System.currentTimeMillis(), true);
    }

    public static void showNextFunction(Activity activity) {
        // The pending flag is cleared even when no result page is open, so a page created
        // afterwards will not wait.
        CleanResultActivity.onCleanFinished();
    }

    /** Leaves the result page. */
    public static void playExitAnimation(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static void start(Context context, String type, ArrayList<String> items, long size, long time, boolean cleaning) {
        Intent intent = new Intent(context, CleanResultActivity.class);
        intent.putExtra(CleanResultActivity.EXTRA_TYPE, type);
        // A null list is sent as an empty one, so the page always receives a list.
        intent.putStringArrayListExtra(CleanResultActivity.EXTRA_ITEMS, items == null ? new ArrayList<String>() : items);
        intent.putExtra(CleanResultActivity.EXTRA_SIZE, size);
        intent.putExtra(CleanResultActivity.EXTRA_TIME, time);
        intent.putExtra(CleanResultActivity.EXTRA_CLEANING, cleaning);
        PageNavigator.start(context, intent);
    }
}
