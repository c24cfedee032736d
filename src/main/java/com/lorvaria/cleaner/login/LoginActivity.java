/*
 * Runs the WeChat login page: a tap starts WechatSignIn, the returned identity goes to
 * AccountManager, and AccountManager reports back by messages to a main-thread Handler. The
 * handler finishes with RESULT_OK on login or account switch, lists a SelectDeviceBean's accounts
 * for the user to choose from, or shows failures. Choosing a row calls switchUser, whose reply
 * comes back through the same handler. The error text is hidden each time a new attempt starts.
 */
package com.lorvaria.cleaner.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.CheckManyUserDto;
import com.lorvaria.cleaner.main.CleanerApplication;

/**
 * WeChat login. The WeChat identity goes to AccountManager.loginWithWechat; a user with accounts on several
 * devices picks one, which AccountManager.switchUser makes the current account. Failures are shown on the page.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private AccountManager accountManager;
    private TextView errorText;
    private LinearLayout deviceLayout;
    private LinearLayout deviceList;

    /**
     * Bound to the main looper, so AccountManager's results touch views on the UI thread whichever
     * thread sends them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AccountManager.MSG_LOGIN_SUCCESS:
                case AccountManager.MSG_SWITCH_USER_SUCCESS:
                    // Both successes mark the app logged in, which also refreshes the permanent
                    // notification's sign-in text, then return RESULT_OK to the caller.
                    CleanerApplication.setLogin(true);
                    Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case AccountManager.MSG_SELECT_DEVICE:
                    // For this message the object must be a SelectDeviceBean.
                    showDevices((SelectDeviceBean) msg.obj);
                    break;
                case AccountManager.MSG_LOGIN_FAILED:
                case AccountManager.MSG_SWITCH_USER_FAILED:
                    showError(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountManager = new AccountManager(this, handler);
        errorText = findViewById(R.id.tv_login_error);
        deviceLayout = findViewById(R.id.lny_select_device);
        deviceList = findViewById(R.id.lny_device_list);
        findViewById(R.id.tv_wechat_login).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other click target, which is the WeChat button, starts a login attempt.
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // Clears the previous error before the new attempt.
        errorText.setVisibility(View.GONE);
        WechatSignIn.authorize(new WechatSignIn.Callback() {
            @Override
            public void onSignedIn(String openId, String unionId, String headImgUrl, String nickname) {
                accountManager.loginWithWechat(openId, unionId, headImgUrl, nickname);
            }

            @Override
            public void onFailed() {
                // A WeChat sign-in failure never reaches AccountManager; only the local error is
                // shown.
                showError(getString(R.string.login_wechat_unavailable));
            }
        });
    }

    private void showDevices(final SelectDeviceBean bean) {
        // Cleared first so a second device prompt does not add its rows twice.
        deviceList.removeAllViews();
        for (final CheckManyUserDto.UserMessageDto dto : bean.getUserMessageDtos()) {
            TextView item = new TextView(this);
            item.setPadding(0, 24, 0, 24);
            // A null coin count is shown as "0".
            item.setText(getString(R.string.login_device_item, dto.getDeviceName(),
                    dto.getCoin() == null ? "0" : String.valueOf(dto.getCoin())));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's change token, together with the bean's openId, identifies the
                    // account to switch to.
                    accountManager.switchUser(dto.getChangeToken(), bean.getOpenId());
                }
            });
            deviceList.addView(item);
        }
        deviceLayout.setVisibility(View.VISIBLE);
    }

    private void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
