/*
 * Builds a centred white-text button on a rounded GradientDrawable it keeps and recolours in
 * place. setLevel maps a junk level to one flat colour, while setGradientColors sets any two end
 * colours directly.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * The big bottom button of the clean pages: a title on a gradient that follows the junk level.
 */
public class CommonCleanButton extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public CommonCleanButton(Context context) {
        this(context, null);
    }

    public CommonCleanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        background.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The 24dp corner radius is scaled by the display density, e.g. 72px at density 3.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 24);
        setBackground(background);
        // The button starts in the level-one colour until a caller sets a level.
        setLevel(1);
    }

    public void setButtonTitle(String title) {
        setText(title);
    }

    /** Level 1..3 (good, medium, much junk) picks the button colour. */
    public void setLevel(int level) {
        // Any level from 3 up counts as three, and anything below 2 (zero and negatives included)
        // counts as one.
        int color;
        if (level >= 3) {
            color = getResources().getColor(R.color.common_level_three_color);
        } else if (level == 2) {
            color = getResources().getColor(R.color.common_level_two_color);
        } else {
            color = getResources().getColor(R.color.common_level_one_color);
        }
        // With the same colour at both ends a level gives a flat fill; only setGradientColors
        // produces a real left-to-right gradient.
        setGradientColors(color, color);
    }

    public void setGradientColors(int startColor, int endColor) {
        background.setColors(new int[]{startColor, endColor});
        // Changing the drawable's colours in place needs a redraw before it shows.
        invalidate();
    }
}
