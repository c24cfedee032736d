/*
 * A CleanResultView with no changes of its own, so it keeps the same vertical layout and the
 * "clean_result" placement.
 */
package com.lorvaria.cleaner.cleanresult;

import android.content.Context;
import android.util.AttributeSet;

/** The profile tab's clean-result ad panel. */
public class MeAdView extends CleanResultView {
    public MeAdView(Context context) {
        super(context);
    }

    public MeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
