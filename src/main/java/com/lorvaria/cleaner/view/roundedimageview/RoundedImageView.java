/*
 * Clips normal ImageView drawing to a rounded rectangle whose path is rebuilt on every draw from
 * the current size, so resizing needs no extra handling.
 */
package com.lorvaria.cleaner.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView drawn with rounded corners (a quarter of its smaller side). */
public class RoundedImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // For example, a 200×120 view gives a radius of 30.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to this draw, so anything the canvas draws afterwards
        // is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
