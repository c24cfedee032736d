/*
 * A horizontal ProgressBar whose progress layer can be re-skinned at runtime while it keeps its
 * current value.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.fenneLin.utils.CommonUtils;

/** The page-load progress line, drawn in the skin's colour over the page background. */
public class SkinProgressBar extends ProgressBar {
    public SkinProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public SkinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressDrawableEx(Drawable front, int color, Drawable background) {
        Drawable tinted = CommonUtils.getDrawable(front, color);
        // The front is clipped from the start edge, so its visible width follows the progress.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, new ClipDrawable(tinted, Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let ProgressBar find the track and the clipped layer that it resizes.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        // Saved and set again so the new drawable shows the current value instead of starting
        // empty.
        int progress = getProgress();
        setProgressDrawable(layers);
        setProgress(progress);
    }

}
