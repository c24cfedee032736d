/*
 * Keeps the lock-screen on/off flag in a private preferences file. The activity shows the flag as
 * a switch and saves every change, and isLockScreenEnabled lets other code read it without opening
 * the page.
 */
package com.obraren.sceneadsdk.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.obraren.sceneadsdk.R;

/**
 * The lock-screen setting: one switch, saved.
 */
public class LockScreenSettingsActivity extends AppCompatActivity {

    public static final String PREFS = "scenesdk_lockscreen";
    public static final String KEY_ENABLE = "lockscreen_enable";

    public static boolean isLockScreenEnabled(Context context) {
        // Off until the user has turned it on.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenesdk_activity_lock_screen_settings);
        final SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        Switch lockSwitch = findViewById(R.id.scenesdk_lockscreen_switch);
        // The saved value is set before the listener is attached, so this setChecked doesn't write
        // it back.
        lockSwitch.setChecked(isLockScreenEnabled(this));
        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> sp.edit().putBoolean(KEY_ENABLE, isChecked).apply());
    }
}
