/*
 * Spins the whole view through full turns with a repeating rotation animator, which callers start
 * and stop; detaching the view stops it too.
 */
package com.lorvaria.cleaner.wechat.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvaria.cleaner.R;

/**
 * The turning ring shown while a recommend clean runs.
 */
public class WechatCleaningView extends View {

    private ObjectAnimator animator;

    public WechatCleaningView(Context context) {
        this(context, null);
    }

    public WechatCleaningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCleaningAnim() {
        // Built once and reused: one turn per second at constant speed, repeating until it is
        // cancelled.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // A second start call while the ring is turning leaves it running instead of restarting it
        // from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopCleaningAnim() {
        if (animator != null) {
            animator.cancel();
        }
        // Puts the view back upright, because cancel leaves it at its current angle.
        setRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator once the view leaves the window.
        stopCleaningAnim();
    }
}
