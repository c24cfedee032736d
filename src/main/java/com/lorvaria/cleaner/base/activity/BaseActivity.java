/*
 * An activity base that records its destruction in a flag, which subclasses and static callers
 * check before touching the page.
 */
package com.lorvaria.cleaner.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's activities: knows whether it has been destroyed. */
public class BaseActivity extends AppCompatActivity {
    protected boolean destroyed = false;

    @Override
    protected void onDestroy() {
        // Set before the superclass call, so it already reads true during the rest of teardown.
        destroyed = true;
        super.onDestroy();
    }
}
