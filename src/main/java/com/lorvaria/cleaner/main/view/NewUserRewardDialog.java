/*
 * Shows the new-user reward dialog with receive and close buttons. Each button sets a Boolean tag
 * on itself, then calls finishGuide. finishGuide turns off the new-user guide setting, passes the
 * same view to the caller's listener so it can tell the buttons apart by tag, and dismisses the
 * dialog. Receive also starts the reward claim, whose reply appears as a toast after the dialog
 * has closed.
 */
package com.lorvaria.cleaner.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.main.HomeApi;
import com.lorvaria.cleaner.utils.SettingsUtils;
import com.lorvaria.cleaner.utils.StatisticsUtils;

/**
 * The new-user guide in dialog mode: "receive" claims the new-user reward (HomeApi.fetchReceive) and
 * tags the button Boolean false (HomeActivity then opens the welfare tab); "close" tags true. Either
 * ends the guide.
 */
public class NewUserRewardDialog extends Dialog {
    private View.OnClickListener onButtonClickListener;

    public NewUserRewardDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so the listener can be set in the same chain as construction and show.
     */
    public NewUserRewardDialog setOnButtonClickListener(View.OnClickListener listener) {
        this.onButtonClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_user_reward);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.new_user_reward_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set first because finishGuide hands this view to the listener, which
                // reads the tag.
                v.setTag(Boolean.FALSE);
                StatisticsUtils.trackAction("新手弹框", "立即领取");
                receive();
                finishGuide(v);
            }
        });
        findViewById(R.id.new_user_reward_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(Boolean.TRUE);
                StatisticsUtils.trackAction("新手弹框", "关闭");
                finishGuide(v);
            }
        });
    }

    private void finishGuide(View v) {
        // Turned off before the caller's listener runs, whichever button was pressed.
        SettingsUtils.setNewUserGuideEnabled(getContext(), false);
        if (onButtonClickListener != null) {
            onButtonClickListener.onClick(v);
        }
        dismiss();
    }

    private void receive() {
        // The application context outlives the dialog, which is dismissed before the reply
        // arrives.
        final Context appContext = getContext().getApplicationContext();
        new HomeApi(appContext).fetchReceive(new NetworkHandleListener<Object>() {
            @Override
            public void onSuccess(BaseNetBean<Object> response) {
                // Only a non-empty server message is shown; a success without a message shows
                // nothing.
                if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                    Toast.makeText(appContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(appContext, "领取失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
