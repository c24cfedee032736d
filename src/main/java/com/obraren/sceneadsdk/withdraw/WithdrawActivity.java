/*
 * Opens the shared web screen on SceneUrls.WITHDRAW under the withdraw title; everything else
 * comes from CommonWebViewActivity.
 */
package com.obraren.sceneadsdk.withdraw;

import android.os.Bundle;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

/**
 * The exchange / withdraw page: coins to cash, over the SDK's back end.
 */
public class WithdrawActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the title and url are in place before the base onCreate
        // runs.
        fillPage(getIntent(), getString(R.string.scenesdk_withdraw_title), SceneUrls.WITHDRAW);
        super.onCreate(savedInstanceState);
    }
}
