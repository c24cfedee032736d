/*
 * A centred vertical layout built in code, with a tip text above a retry button; callers attach
 * the retry action through setRefrshBtClickListner.
 */
package com.obraren.sceneadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.R;

/**
 * The error page: a message and a retry button.
 */
public class CommonErrorView extends LinearLayout {

    private final Button mRefreshButton;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView tip = new TextView(context);
        tip.setText(R.string.scenesdk_error_tip);
        addView(tip);
        mRefreshButton = new Button(context);
        // The fixed id lets callers look the button up with findViewById.
        mRefreshButton.setId(R.id.scenesdk_error_refresh);
        mRefreshButton.setText(R.string.scenesdk_retry);
        addView(mRefreshButton);
    }

    public void setRefrshBtClickListner(OnClickListener listener) {
        // Replaces any earlier listener; passing null leaves the button doing nothing on click.
        mRefreshButton.setOnClickListener(listener);
    }
}
