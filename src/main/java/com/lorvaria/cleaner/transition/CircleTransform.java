/*
 * Runs a circular reveal on a page's view once it has been laid out; prepare does the same as
 * startEnterTransition.
 */
package com.lorvaria.cleaner.transition;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * The entry animation of the clean pages: the page opens as a circle growing from its centre.
 */
public class CircleTransform {
    private static final long DURATION = 400;

    public static void prepare(Activity activity, View view) {
        startEnterTransition(activity, view);
    }

    public static void startEnterTransition(Activity activity, final View view) {
        if (view == null) {
            return;
        }
        // Posted so it runs after layout, when width and height are known; before that they are 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                int w = view.getWidth();
                int h = view.getHeight();
                // A view that is detached or not yet sized is left as it is, with no animation.
                if (!view.isAttachedToWindow() || w == 0 || h == 0) {
                    return;
                }
                try {
                    // The end radius is half the diagonal, the distance from centre to corner: for
                    // 1080 by 1920 px, hypot is about 2202.9, so the circle grows from 0 to about
                    // 1101 px in 400 ms and covers the whole view.
                    Animator reveal = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0,
                            (float) Math.hypot(w, h) / 2);
                    reveal.setDuration(DURATION);
                    reveal.start();
                } catch (RuntimeException e) {
                    // the view cannot be revealed (no hardware drawing): it shows at once
                }
            }
        });
    }
}
