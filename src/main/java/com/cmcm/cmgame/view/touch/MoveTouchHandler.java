/*
 * Moves the target view by translation while a touch that began inside its visible on-screen area
 * is held; the return value tells the caller whether the event was consumed.
 */
package com.cmcm.cmgame.view.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the floating view with a gesture that starts on it.
 */
public class MoveTouchHandler {
    private final View target;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public MoveTouchHandler(View target) {
        this.target = target;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Rect r = new Rect();
                // Only a down event inside the target's on-screen rect starts a drag.
                dragging = target.isShown() && target.getGlobalVisibleRect(r)
                        && r.contains((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Raw coordinates are screen-based, so moving the view does not shift the
                    // reference; each step adds the finger's movement since the last event.
                    target.setTranslationX(target.getTranslationX() + event.getRawX() - lastX);
                    target.setTranslationY(target.getTranslationY() + event.getRawY() - lastY);
                }
                break;
            default:
                dragging = false;
                break;
        }
        // Recorded after every event, including down, so the first move is measured from the
        // touch-down point; e.g. down at (100,200) and a move to (130,190) shift the view by +30
        // and -10.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return dragging;
    }
}
