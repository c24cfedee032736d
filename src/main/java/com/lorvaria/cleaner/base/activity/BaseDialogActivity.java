package com.lorvaria.cleaner.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's full-screen feature pages: knows whether it has been destroyed. */
public class BaseDialogActivity extends AppCompatActivity {
    protected boolean destroyed = false;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
