/*
 * Stateless static helpers that convert dp to pixels and put an activity's window into sticky
 * immersive full-screen layout.
 */
package com.cmcm.cmgame.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Screen density and full-screen layout helpers.
 */
public class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        // A null context falls back to AppContext.getContext(); if that is null too, density
        // defaults to 1, so 8 dp returns 8 px.
        Context c = context != null ? context : AppContext.getContext();
        float density = c != null ? c.getResources().getDisplayMetrics().density : 1f;
        return dp * density;
    }

    /** Lays the game page out under hidden system bars. */
    public static void adjustLayout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
