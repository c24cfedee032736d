// Stand-in for the app-lock module com.fafa.* (an outside module that no registry serves): a small
// working replacement. The first-use guide; its button leads to the app-lock main screen.
package com.fafa.guide;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fafa.applocker.AppLockMainActivity;
import com.lorvaria.cleaner.R;

public class GuideLockAppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_guide);
        findViewById(R.id.applock_guide_start).setOnClickListener(v -> {
            startActivity(new Intent(this, AppLockMainActivity.class));
            finish();
        });
    }
}
