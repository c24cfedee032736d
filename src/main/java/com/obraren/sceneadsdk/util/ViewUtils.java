/*
 * Visibility helpers that ignore null views; hide uses GONE, so the view also gives up its layout
 * space.
 */
package com.obraren.sceneadsdk.util;

import android.view.View;

public class ViewUtils {

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
