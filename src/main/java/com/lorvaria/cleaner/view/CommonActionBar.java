/*
 * Inflates the shared title-bar layout into itself and keeps handles to its back button, title and
 * right-hand action icon. Callers configure it only through the setters, and each setter changes
 * exactly one of those children.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * Title bar of the tool pages: a back button (id back_button), a title and an optional action icon
 * on the right.
 */
public class CommonActionBar extends RelativeLayout {
    private ImageView backButton;
    private TextView titleText;
    private ImageView actionItem;

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes the inflated views its own children, so the ids looked up
        // next are found inside it; the WeChat file list compares a click's id with back_button,
        // so that id must stay in the layout.
        LayoutInflater.from(context).inflate(R.layout.common_action_bar, this, true);
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.action_bar_title);
        actionItem = findViewById(R.id.action_bar_item);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setBackButtonImg(int resId) {
        backButton.setImageResource(resId);
    }

    /**
     * The listener receives the back button itself as its view.
     */
    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setActionItemVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no room in the bar.
        actionItem.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActionItemBg(int resId) {
        actionItem.setImageResource(resId);
    }

    public void setActionItemOnClickListener(View.OnClickListener listener) {
        actionItem.setOnClickListener(listener);
    }
}
