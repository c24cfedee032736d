/*
 * Keeps one process-wide instance that holds a pending flag per recommendation id and the scene of
 * the last show. Screens flag ids with setShouldShow, and showRecommend consumes the first flagged
 * one and records the scene it was shown for.
 */
package com.lorvaria.cleaner.recommend;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.lorvaria.cleaner.main.CleanerApplication;

/**
 * Which feature recommendations may be shown, by recommendation id, and showing them: a screen that
 * leaves a feature marks its recommendation (setShouldShow), and the home screen shows the pending one
 * when it opens (-1) or on the first back press (-2).
 */
public class RecommendManager {
    private static RecommendManager instance;

    private final SparseBooleanArray shouldShow = new SparseBooleanArray();
    private int lastShownScene;

    /**
     * Created on first call; synchronized so two threads cannot each make an instance.
     */
    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public void setShouldShow(int id, boolean show) {
        shouldShow.put(id, show);
    }

    /** Shows the pending recommendation (any, when forced) for the scene; true if one was shown. */
    public boolean showRecommend(int scene, boolean force) {
        // SparseBooleanArray keeps its keys in ascending order, so the lowest flagged id wins:
        // with ids 3 and 7 both true, 3 is shown and 7 stays pending.
        int pending = -1;
        for (int i = 0; i < shouldShow.size(); i++) {
            if (shouldShow.valueAt(i)) {
                pending = shouldShow.keyAt(i);
                break;
            }
        }
        if (pending < 0 && !force) {
            return false;
        }
        if (pending >= 0) {
            // Cleared so the same recommendation is shown once per setShouldShow(id, true); a
            // forced show with nothing pending clears nothing.
            shouldShow.put(pending, false);
        }
        lastShownScene = scene;
        // The toast text is the same for every id. With no app context nothing appears, yet the
        // call still returns true and records the scene.
        Context context = CleanerApplication.getAppContext();
        if (context != null) {
            Toast.makeText(context, "试试手机加速，让手机更流畅", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public int getLastShownScene() {
        return lastShownScene;
    }
}
