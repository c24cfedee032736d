/*
 * Fixes the order of page creation: intent data first, the layout second, the views last.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's pages: reads the intent, sets the layout, then binds the views.
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        // The intent is read before this, so getLayoutId may depend on it; initViews comes after,
        // so findViewById can find the views.
        setContentView(getLayoutId());
        initViews();
    }

    public abstract int getLayoutId();

    public void loadIntentData() {
    }

    public abstract void initViews();
}
