/*
 * Shows the video-news page in the shared web activity unless the launching intent already names a
 * page.
 */
package com.obraren.sceneadsdk.news_video;

import android.os.Bundle;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.net.SceneUrls;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

/**
 * The video-news page.
 */
public class VideoNewsHomeActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, where the extras are read.
        fillPage(getIntent(), getString(R.string.scenesdk_video_title), SceneUrls.VIDEO_NEWS);
        super.onCreate(savedInstanceState);
    }
}
