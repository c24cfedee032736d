/*
 * Stand-in for the bytedance (Pangle/CSJ) ad SDK, com.bytedance.sdk.openadsdk: no registry serves it. A plain
 * filler: loads report success, a shown ad is a solid box with the word AD (in the given container or as a
 * full-screen page), and it reports shown, reward (reward videos) and closed. Only the members the code calls.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The placeholder every stand-in ad shows (the GDT and Sigmob stand-ins too): a solid box with the word AD. */
public class StandInAdView {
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

    /** A full-screen page of the AD box in the colour, shown, not cancelable; the caller dismisses it. */
    public static Dialog showPage(Context context, int color) {
        TextView box = create(context);
        box.setBackgroundColor(color);
        Dialog page = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        page.setContentView(box);
        page.setCancelable(false);
        page.show();
        return page;
    }
}
