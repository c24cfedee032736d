/*
 * A text button whose label follows a two-value state. setState stores the state and rewrites the
 * text, and getState reads it back, so callers keep the scan state here.
 */
package com.lorvaria.cleaner.wechat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvaria.cleaner.R;

/**
 * The round scan button of the WeChat clean page: state 0 waits for a tap, state 1 is scanning.
 */
public class WechatScanView extends AppCompatTextView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;

    private int state = STATE_IDLE;

    public WechatScanView(Context context) {
        this(context, null);
    }

    public WechatScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gravity and colour are set after super has applied the XML attributes, so they override
        // any values given there.
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setState(STATE_IDLE);
    }

    public void setState(int state) {
        this.state = state;
        // Only STATE_SCANNING picks the scanning label. Any other value shows the idle label,
        // though getState still returns the value that was stored.
        setText(state == STATE_SCANNING ? "扫描中" : "开始扫描");
    }

    public int getState() {
        return state;
    }
}
