/*
 * Draws a two-state toggle entirely in onDraw from the checked flag and four colours. setChecked
 * and setColors only store values and invalidate, while performClick is the one path that both
 * flips the state and notifies the listener. The default size is 44 by 24 dp.
 */
package com.lorvaria.cleaner.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat on/off switch: a rounded track with a round thumb, each with its own colour for the two
 * states. A tap flips it and tells the listener.
 */
public class Switch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean checked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    /**
     * Default colours are ARGB: a grey track when off, a green track when on, and a white thumb in
     * both states.
     */
    private int trackColor = 0xFFCCCCCC;
    private int trackCheckedColor = 0xFF2CC666;
    private int thumbColor = 0xFFFFFFFF;
    private int thumbCheckedColor = 0xFFFFFFFF;
    private OnCheckedChangeListener listener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int trackColor, int trackCheckedColor, int thumbColor, int thumbCheckedColor) {
        this.trackColor = trackColor;
        this.trackCheckedColor = trackCheckedColor;
        this.thumbColor = thumbColor;
        this.thumbCheckedColor = thumbCheckedColor;
        invalidate();
    }

    public void setChecked(boolean checked) {
        // An unchanged value skips the redraw. This does not call the listener, so code that sets
        // the state is not echoed back to it.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Flips before notifying, so the listener receives the new state; super.performClick then
        // runs any OnClickListener and accessibility handling.
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 44 by 24 dp default unless the parent's spec limits or fixes it;
        // at density 2 that is 88 by 48 px.
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height makes the track ends semicircles and sets the thumb radius: for h 48,
        // the thumb is centred at x 24 (off) or w minus 24 (on), y 24, with radius 22, leaving a 2
        // px ring of track around it.
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(checked ? trackCheckedColor : trackColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(checked ? thumbCheckedColor : thumbColor);
        float cx = checked ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
