/*
 * Shows the lucky-reversal page in the shared web view activity, with its own title and page
 * address.
 */
package com.obraren.sceneadsdk.luck_reversal;

import android.os.Bundle;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

/**
 * The lucky-reversal (card flip) page.
 */
public class LuckyReversalActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fillPage runs before super.onCreate, so the page's title and address are given before
        // the base class's onCreate runs.
        fillPage(getIntent(), getString(R.string.scenesdk_luck_title), SceneUrls.LUCK_REVERSAL);
        super.onCreate(savedInstanceState);
    }
}
