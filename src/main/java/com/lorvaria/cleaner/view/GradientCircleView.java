/*
 * Draws a circle filled with a vertical two-colour gradient. Colours are held in two fields that
 * setColors changes; only an actual change notifies the listener and triggers a redraw.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with a two-colour gradient; each colour change is reported to the listener.
 */
public class GradientCircleView extends View {

    public interface ColorChangeListener {
        void onGradientChanged(int color1, int color2);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor;
    private int endColor;
    private ColorChangeListener listener;

    public GradientCircleView(Context context) {
        this(context, null);
    }

    public GradientCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColors(int color1, int color2) {
        // Unchanged colours return early, so the listener hears only real changes; both fields
        // start at 0, so a first call with two zero colours is ignored as well.
        if (color1 == startColor && color2 == endColor) {
            return;
        }
        startColor = color1;
        endColor = color2;
        if (listener != null) {
            listener.onGradientChanged(color1, color2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A new gradient is built on every draw, running from startColor at the top edge to
        // endColor at the bottom, so a size change is picked up.
        paint.setShader(new LinearGradient(0, 0, 0, h, startColor, endColor, Shader.TileMode.CLAMP));
        // The circle is centred and touches the shorter side: a 300×200 view gives radius 100 at
        // (150, 100).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }
}
