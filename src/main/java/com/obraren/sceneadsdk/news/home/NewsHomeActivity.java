/*
 * Shows the news page in the shared web activity unless the launching intent already names a page.
 */
package com.obraren.sceneadsdk.news.home;

import android.os.Bundle;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

/**
 * The news page.
 */
public class NewsHomeActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which reads these extras to load the page.
        fillPage(getIntent(), getString(R.string.scenesdk_news_title), SceneUrls.NEWS);
        super.onCreate(savedInstanceState);
    }
}
