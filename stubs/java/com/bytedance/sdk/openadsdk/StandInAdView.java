/*
 * Stand-in for the bytedance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk: no registry serves it. A plain
 * filler: loads report success, a shown ad is a solid box with the word AD (in the given container or as a
 * full-screen page), and it reports shown, reward (reward videos) and closed. Only the members the code calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The placeholder every stand-in ad shows: a solid box with the word AD. */
class StandInAdView {
    static TextView create(Context context) {
        TextView box = new TextView(context);
        box.setText("AD");
        box.setTextColor(Color.WHITE);
        box.setTextSize(24);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xFF3B6FD8);
        box.setMinimumHeight(120);
        return box;
    }
}
