/*
 * Inflates the row layout into itself, keeps the check state in a field and mirrors it in the
 * icon. The state changes only through setCheck and through clicks.
 */
package com.lorvaria.cleaner.wechat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * A recommend-clean row: name, size and a check mark. A tap flips the check before the click
 * listener runs, so the listener reads the new state.
 */
public class WechatItemCheckView extends LinearLayout {

    private final TextView leftText;
    private final TextView rightText;
    private final ImageView checkIcon;
    private boolean checked;

    public WechatItemCheckView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wechat_item_check_view, this, true);
        leftText = findViewById(R.id.tv_item_left);
        rightText = findViewById(R.id.tv_item_right);
        checkIcon = findViewById(R.id.iv_item_check);
        // Makes the row clickable even without a listener, so taps reach performClick and toggle
        // the check.
        setClickable(true);
        // Every row starts unchecked, showing the unchecked icon.
        setCheck(false);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setCheck(boolean check) {
        checked = check;
        checkIcon.setImageResource(check ? R.drawable.wechat_item_checked : R.drawable.wechat_item_unchecked);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // Calling performClick from code also toggles the check.
        setCheck(!checked);
        return super.performClick();
    }
}
