/*
 * A loading indicator built entirely in code, needing no layout file: a centred vertical layout
 * with a spinner above a loading text.
 */
package com.obraren.sceneadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;

/**
 * The loading page: a spinner and a word.
 */
public class CommonPageLoading extends LinearLayout {

    public CommonPageLoading(Context context) {
        // Forwards to the attribute form, so views built in code and views inflated from XML get
        // the same content.
        this(context, null);
    }

    public CommonPageLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.scenesdk_loading);
        addView(text);
    }
}
