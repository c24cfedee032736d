/*
 * Binds four framework Switch widgets to stored flags and writes each change straight back through
 * SettingsUtils, choosing the setting by view id. Logout goes through AccountManager, which
 * reports back through a main-thread Handler; success clears the login flag in CleanerApplication
 * and hides the button. The button is shown only when the user is logged in at creation.
 */
package com.lorvaria.cleaner.setting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.login.AccountManager;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.utils.SettingsUtils;

/**
 * Settings: the switches the app reads through SettingsUtils (auto boost on screen off and on, the extra
 * tabs, the home tool page), and logout for a logged-in user.
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private View logoutButton;

    /**
     * Bound to the main looper, so the results AccountManager sends can touch views even when they
     * are sent from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AccountManager.MSG_LOGOUT_SUCCESS) {
                CleanerApplication.setLogin(false);
                logoutButton.setVisibility(View.GONE);
                Toast.makeText(SettingActivity.this, R.string.setting_logout_success, Toast.LENGTH_SHORT).show();
            } else if (msg.what == AccountManager.MSG_LOGOUT_FAILED) {
                // The failure message travels in msg.obj; String.valueOf shows "null" if none is
                // sent.
                Toast.makeText(SettingActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bind(R.id.switch_screen_off_boost, SettingsUtils.isScreenOffBoostEnabled(this));
        bind(R.id.switch_screen_on_boost, SettingsUtils.isScreenOnBoostEnabled(this));
        bind(R.id.switch_extra_tabs, SettingsUtils.isExtraTabsEnabled(this));
        bind(R.id.switch_home_fragment, SettingsUtils.isHomeFragmentEnabled(this));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        logoutButton = findViewById(R.id.tv_logout);
        logoutButton.setVisibility(CleanerApplication.isLogin() ? View.VISIBLE : View.GONE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes its own AccountManager, which answers through the shared handler.
                new AccountManager(SettingActivity.this, handler).logOut();
            }
        });
    }

    private void bind(int id, boolean checked) {
        Switch view = findViewById(id);
        // The state is set before the listener is attached, so loading the stored value does not
        // write it back.
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Ids other than the four bound switches are ignored.
        if (id == R.id.switch_screen_off_boost) {
            SettingsUtils.setScreenOffBoostEnabled(this, isChecked);
        } else if (id == R.id.switch_screen_on_boost) {
            SettingsUtils.setScreenOnBoostEnabled(this, isChecked);
        } else if (id == R.id.switch_extra_tabs) {
            SettingsUtils.setExtraTabsEnabled(this, isChecked);
        } else if (id == R.id.switch_home_fragment) {
            SettingsUtils.setHomeFragmentEnabled(this, isChecked);
        }
    }
}
