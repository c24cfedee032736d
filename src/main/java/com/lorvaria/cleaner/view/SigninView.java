/*
 * Builds the sign-in card in code as a row: a weighted text column, then a withdraw button and a
 * sign-in button. The withdraw button opens WithdrawActivity and the sign-in button opens the sign
 * page through PageNavigator. setData switches the second text between the login hint and today's
 * coins, and setWithdrawEnabled shows or hides the withdraw button.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.UserInfoBean;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.withdraw.WithdrawActivity;

/**
 * The profile tab's sign-in card: today's coins (or a login hint), the sign-in entry, and the withdraw
 * entry while a withdraw task exists.
 */
public class SigninView extends LinearLayout {

    private final TextView contentText;
    private final TextView withdrawButton;

    public SigninView(Context context) {
        this(context, null);
    }

    public SigninView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, e.g. 48px at density 3; the two buttons use half of it.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.signin_title);
        title.setTextSize(16);
        texts.addView(title);
        contentText = new TextView(context);
        contentText.setText(R.string.signin_login_tip);
        texts.addView(contentText);
        // Zero width with weight 1 gives the text column all the space the buttons leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        withdrawButton = new TextView(context);
        withdrawButton.setText(R.string.me_withdraw);
        withdrawButton.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        // Stays hidden until setWithdrawEnabled(true).
        withdrawButton.setVisibility(GONE);
        withdrawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), WithdrawActivity.class);
                // Required when the view's context is not an Activity, because starting an
                // activity from another kind of context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
        addView(withdrawButton);

        TextView signButton = new TextView(context);
        signButton.setText(R.string.signin_go);
        signButton.setBackgroundResource(R.color.profile_accent);
        signButton.setTextColor(getResources().getColor(R.color.profile_text_light));
        signButton.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSign(v.getContext(), 1);
            }
        });
        addView(signButton);
    }

    public void setWithdrawEnabled(boolean enabled) {
        withdrawButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setData(UserInfoBean userInfo) {
        // A null user or a logged-out user brings back the login hint, so the card can be reset
        // after logout.
        if (userInfo == null || !userInfo.isLogin()) {
            contentText.setText(R.string.signin_login_tip);
        } else {
            Integer today = userInfo.getTodayCoin();
            // A missing coin count is passed to the format string as "0".
            contentText.setText(getResources().getString(R.string.signin_today_coin, today == null ? "0" : String.valueOf(today)));
        }
    }
}
