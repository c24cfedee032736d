/*
 * Places the tip panel to the left of a 52dp ring and redraws the ring from four volatile fields:
 * progress, coinMode, barBackground and coinText. The setters only store a value and call
 * postInvalidate, so Ring.onDraw on the main thread picks up the latest values. The panel's open
 * state and its auto-close timer live in expanded and the collapse Runnable, and those, like other
 * view calls, belong on the main thread.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The coin-task widget of the reader page: a ring that fills from 0 to 360 around a coin, and a tip panel
 * beside it that expands with a title and a description. setProgress may be called from any thread.
 */
public class TaskProgressBar extends LinearLayout {
    /**
     * Progress is in degrees and is drawn directly as the sweep of the arc.
     */
    public static final int MAX_PROGRESS = 360;

    public interface Listener {
        void onClick();

        void onTipClick();
    }

    private final Ring ring;
    private final LinearLayout tips;
    private final TextView tipTitle;
    private final TextView tipDesc;
    private Listener listener;
    /**
     * Volatile because the setters may run on any thread while onDraw reads these fields on the
     * main thread.
     */
    private volatile float progress;
    private volatile int coinMode;
    private volatile int barBackground;
    private volatile String coinText;
    private boolean expanded;
    /**
     * Posted by tryProgressBarExpand to close the panel after its duration.
     */
    private final Runnable collapse = new Runnable() {
        @Override
        public void run() {
            tryProgressBarExpand(false, 0);
        }
    };

    public TaskProgressBar(Context context) {
        this(context, null);
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(52);
        ring = new Ring(context);
        ring.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();
            }
        });
        tips = new LinearLayout(context);
        tips.setOrientation(VERTICAL);
        tips.setPadding(dp(10), dp(6), dp(10), dp(6));
        tips.setBackgroundColor(0xCC000000);
        tipTitle = new TextView(context);
        tipTitle.setTextColor(Color.WHITE);
        tipTitle.setTextSize(14);
        tipDesc = new TextView(context);
        tipDesc.setTextColor(0xFFFFD54F);
        tipDesc.setTextSize(12);
        tips.addView(tipTitle);
        tips.addView(tipDesc);
        tips.setVisibility(GONE);
        tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTipClick();
            }
        });
        // The panel is added before the ring, so in this horizontal layout it sits to the left of
        // the ring.
        addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(ring, new LayoutParams(size, size));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Thread-safe: keeps the value (0..360) and redraws on the main thread. */
    public void setProgress(float value) {
        // Clamped to 0..360: 400 becomes 360 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX_PROGRESS, value));
        ring.postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Collapsing first cancels any pending auto-close before the view is hidden.
        tryProgressBarExpand(false, 0);
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public boolean isProgressBarExpand() {
        return expanded;
    }

    /** Opens or closes the tip panel; an open panel closes by itself after duration ms when duration > 0. */
    public void tryProgressBarExpand(boolean expand, long duration) {
        // Cancelling first means a new call restarts the timer. If the panel opens for 3000 ms and
        // opens again after 1000 ms for 3000 ms, it closes 4000 ms after the first call.
        removeCallbacks(collapse);
        expanded = expand;
        tips.setVisibility(expand ? VISIBLE : GONE);
        if (expand && duration > 0) {
            postDelayed(collapse, duration);
        }
    }

    public void setExpandTips(String title, String desc) {
        tipTitle.setText(title);
        tipDesc.setText(desc);
    }

    public CharSequence getTipTitle() {
        return tipTitle.getText();
    }

    /** 0 no coin, 1 coin, 2 coin with its reward, 3 failed, 4 succeeded. */
    public void setCoinMode(int mode) {
        coinMode = mode;
        ring.postInvalidate();
    }

    /** The ring's track: 0 grey, 1 gold, 2 green. */
    public void setProgressBarBackground(int background) {
        barBackground = background;
        ring.postInvalidate();
    }

    public void setCoinText(String text) {
        coinText = text;
        ring.postInvalidate();
    }

    private int dp(int v) {
        // Converts dp to pixels, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private class Ring extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        Ring(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is a tenth of the width; insetting the oval by half a stroke keeps the
            // whole ring inside the view.
            float w = getWidth(), h = getHeight(), stroke = w / 10f;
            oval.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            int[] tracks = {0xFF9E9E9E, 0xFFFFB300, 0xFF43A047};
            // Out-of-range values are clamped, so a background of 5 draws green and -1 draws grey.
            paint.setColor(tracks[Math.max(0, Math.min(2, barBackground))]);
            canvas.drawOval(oval, paint);
            paint.setColor(0xFFFF6D00);
            // Starts at -90, the top, and sweeps clockwise by the progress in degrees, so 180
            // fills the right half.
            canvas.drawArc(oval, -90, progress, false, paint);
            int[] coins = {Color.WHITE, 0xFFFFC107, 0xFFFFC107, 0xFFE53935, 0xFF43A047};
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(coins[Math.max(0, Math.min(4, coinMode))]);
            // The coin sits inside the ring. At width 100 the ring covers radius 40 to 50 and the
            // coin has radius 35, which leaves a 5px gap.
            canvas.drawCircle(w / 2, h / 2, w / 2 - stroke * 1.5f, paint);
            // Copied to a local so a setCoinText on another thread cannot change it between the
            // null check and the drawing.
            String text = coinText;
            if (text != null) {
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(h / 3.5f);
                // Subtracting half of descent plus ascent centres the text vertically on the coin.
                canvas.drawText(text, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }
}
