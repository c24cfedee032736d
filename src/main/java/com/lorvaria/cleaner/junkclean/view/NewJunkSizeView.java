/*
 * Shows a scanned junk size as a number and unit inside a GradientCircleView, tints the circle by
 * size level, and spins it while a scan runs. setJunkSize formats the size and picks the level
 * colour. setJunkColor is the one place the circle's colours are set and the colour callback
 * fires, and the color field remembers the last colour so listeners hear only real changes.
 * setScanState sets the state text and starts or stops the rotation animator, which stopAnimation
 * cancels and resets.
 */
package com.lorvaria.cleaner.junkclean.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.utils.SizeFormatter;
import com.lorvaria.cleaner.view.GradientCircleView;

/**
 * The header of the junk clean page: the junk size found so far in a circle whose colour follows
 * the amount (level one up to 100 MB, two up to 500 MB, three above), and the scan state.
 */
public class NewJunkSizeView extends FrameLayout {

    /**
     * Called each time the circle gets a colour different from the last one set, including the
     * first colour.
     */
    public interface SizeChangeListener {
        void onColorChanged(int color);
    }

    /**
     * These are lower bounds in bytes and are compared strictly: exactly 100 MB (104,857,600
     * bytes) stays level one, and 150 MB is level two.
     */
    static final long LEVEL_TWO_SIZE = 100L * 1024 * 1024;
    static final long LEVEL_THREE_SIZE = 500L * 1024 * 1024;

    private final GradientCircleView circleView;
    private final TextView sizeText;
    private final TextView unitText;
    private final TextView stateText;
    private SizeChangeListener listener;
    private ObjectAnimator scanAnimator;
    private int color;

    public NewJunkSizeView(Context context) {
        this(context, null);
    }

    public NewJunkSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.junk_size_view, this, true);
        circleView = findViewById(R.id.junk_size_circle);
        sizeText = findViewById(R.id.junk_size_number);
        unitText = findViewById(R.id.junk_size_unit);
        stateText = findViewById(R.id.junk_size_state);
    }

    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    public void setOnColorChangeListener(GradientCircleView.ColorChangeListener listener) {
        circleView.setColorChangeListener(listener);
        // A colour of 0 means none has been set yet, so the level-one colour is used; the circle
        // is recoloured after the new listener is attached, and SizeChangeListener does not fire
        // again for an unchanged colour.
        setJunkColor(color == 0 ? getResources().getColor(R.color.common_level_one_color) : color);
    }

    public void setJunkSize(long size) {
        // Zero or negative sizes show "0 B" without calling SizeFormatter; otherwise parts[0] is
        // the number and parts[1] the unit.
        String[] parts = size <= 0 ? new String[]{"0", "B"} : SizeFormatter.formatSize(size, 1);
        sizeText.setText(parts[0]);
        unitText.setText(parts[1]);
        int level;
        if (size > LEVEL_THREE_SIZE) {
            level = R.color.common_level_three_color;
        } else if (size > LEVEL_TWO_SIZE) {
            level = R.color.common_level_two_color;
        } else {
            level = R.color.common_level_one_color;
        }
        setJunkColor(getResources().getColor(level));
    }

    private void setJunkColor(int newColor) {
        boolean changed = newColor != color;
        color = newColor;
        float[] hsv = new float[3];
        Color.colorToHSV(newColor, hsv);
        // The second gradient colour keeps the hue, saturation and alpha but cuts brightness to 80
        // %, so a value of 1.0 becomes 0.8.
        hsv[2] = hsv[2] * 0.8f;
        circleView.setColors(newColor, Color.HSVToColor(Color.alpha(newColor), hsv));
        if (changed && listener != null) {
            listener.onColorChanged(newColor);
        }
    }

    /** 1 scan started, 2 scanning, 3 scan finished. */
    public void setScanState(int state) {
        // Any state other than 1 or 2 falls to the finished branch and stops the animation.
        if (state == 1) {
            stateText.setText(R.string.junk_clean_scan_start);
            startAnimation();
        } else if (state == 2) {
            stateText.setText(R.string.junk_clean_scanning);
        } else {
            stateText.setText(R.string.junk_clean_scan_finished);
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Cancelling first keeps a repeated state 1 from leaving two animators spinning the
        // circle.
        stopAnimation();
        // One full turn every 1.5 s, repeated until stopAnimation cancels it.
        scanAnimator = ObjectAnimator.ofFloat(circleView, "rotation", 0f, 360f);
        scanAnimator.setDuration(1500);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.start();
    }

    public void stopAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        // Rotation is reset so a cancelled spin does not leave the circle at an odd angle.
        circleView.setRotation(0f);
    }
}
