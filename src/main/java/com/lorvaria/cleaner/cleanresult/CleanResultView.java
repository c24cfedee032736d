/*
 * A vertical LinearLayout that owns one CleanResultViewUtils and registers itself as that object's
 * host under the "clean_result" placement; callers use the getter to build, load and show the ad.
 */
package com.lorvaria.cleaner.cleanresult;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The content of the result page's ad panel.
 */
public class CleanResultView extends LinearLayout {
    private final CleanResultViewUtils cleanResultViewUtils = new CleanResultViewUtils();

    public CleanResultView(Context context) {
        this(context, null);
    }

    public CleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cleanResultViewUtils.setHost(this, "clean_result");
    }

    public CleanResultViewUtils getCleanResultViewUtils() {
        return cleanResultViewUtils;
    }
}
