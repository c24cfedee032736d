/*
 * A plain FrameLayout with two constructors, the two-argument one for inflation from XML;
 * setBgColor only sets the background colour.
 */
package com.lorvaria.cleaner.boost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The coloured header of the boost page; its colour follows the amount of memory found.
 */
public class BoostHeaderView extends FrameLayout {
    public BoostHeaderView(Context context) {
        super(context);
    }

    public BoostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }
}
