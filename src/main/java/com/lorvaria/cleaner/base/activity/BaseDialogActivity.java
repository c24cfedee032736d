package com.lorvaria.cleaner.base.activity;

/** Base of the app's full-screen feature pages: a BaseActivity (knows whether it has been destroyed). */
public class BaseDialogActivity extends BaseActivity {
}
