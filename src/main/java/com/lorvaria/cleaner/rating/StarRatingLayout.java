/*
 * Five-star rating row that takes every touch for itself and maps the finger's screen position
 * onto one of five CheckBox children. On each down or move over a star, it checks that star and
 * all stars before it, stores the level and notifies the listener. Stars are found by id in
 * onFinishInflate, so the layout must be inflated from XML that contains all five.
 */
package com.lorvaria.cleaner.rating;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lorvaria.cleaner.R;

import java.util.ArrayList;

public class StarRatingLayout extends LinearLayout {

    private CheckBox star1;
    private CheckBox star2;
    private CheckBox star3;
    private CheckBox star4;
    private CheckBox star5;

    //(0--5)
    private int ratingLevel = 0;
    private int starCount = 5;

    /**
     * Ordered from star1 to star5, so a box's list index plus one equals the level it represents.
     */
    private ArrayList<CheckBox> starBoxes = new ArrayList<>();

    private OnRateLevelChangeListener rateListener;

    public StarRatingLayout(Context context) {
        super(context);
    }

    public StarRatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarRatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        star1 = findViewById(R.id.rate1);
        star2 = findViewById(R.id.rate2);
        star3 = findViewById(R.id.rate3);
        star4 = findViewById(R.id.rate4);
        star5 = findViewById(R.id.rate5);
        starBoxes.clear();
        starBoxes.add(star1);
        starBoxes.add(star2);
        starBoxes.add(star3);
        starBoxes.add(star4);
        starBoxes.add(star5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateRatingAt(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateRatingAt(event.getRawX(), event.getRawY());
                break;
        }
        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }

    private RectF getViewBounds(View view) {
        int[] location = new int[2];
        // Screen coordinates, to match getRawX and getRawY from the touch event.
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private boolean isPointInView(View view, float x, float y) {
        return getViewBounds(view).contains(x, y);
    }

    private void updateRatingAt(float x, float y) {
        if (starBoxes == null || starBoxes.isEmpty()) {
            return;
        }
        // Stars are tested from 5 down; a point outside every star leaves the level and the
        // checked boxes unchanged and fires no callback.
        if (isPointInView(star5, x, y)) {
            setCheckedStars(5);
            ratingLevel = 5;
            // The listener fires on every down or move over a star, even when the level has not
            // changed.
            if (rateListener != null) {
                rateListener.onRateLevelChanged(5);
            }
        } else if (isPointInView(star4, x, y)) {
            setCheckedStars(4);
            ratingLevel = 4;
            if (rateListener != null) {
                rateListener.onRateLevelChanged(4);
            }
        } else if (isPointInView(star3, x, y)) {
            setCheckedStars(3);
            ratingLevel = 3;
            if (rateListener != null) {
                rateListener.onRateLevelChanged(3);
            }
        } else if (isPointInView(star2, x, y)) {
            setCheckedStars(2);
            ratingLevel = 2;
            if (rateListener != null) {
                rateListener.onRateLevelChanged(2);
            }
        } else if (isPointInView(star1, x, y)) {
            setCheckedStars(1);
            ratingLevel = 1;
            if (rateListener != null) {
                rateListener.onRateLevelChanged(1);
            }
        }
    }

    private void setCheckedStars(int rateLevel) {
        int i = 0;
        if (starBoxes == null || starBoxes.isEmpty()) {
            return;
        }
        // For level 3, boxes 0 to 2 are checked and boxes 3 and 4 unchecked.
        for (; i < rateLevel; i++) {
            starBoxes.get(i).setChecked(true);
        }
        for (i = rateLevel; i < starBoxes.size();i++) {
            starBoxes.get(i).setChecked(false);
        }
    }

    public void setOnRateLevelChangeListener(OnRateLevelChangeListener listener) {
        this.rateListener = listener;
    }

    public int getRatingLevel() {
        // A bar that was never touched reports 1, never 0.
        return ratingLevel == 0 ? 1 : ratingLevel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event keeps the CheckBoxes from toggling on taps; only updateRatingAt
        // changes them.
        return true;
    }

    public interface OnRateLevelChangeListener {
        void onRateLevelChanged(int rate);
    }
}
