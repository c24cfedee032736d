/*
 * Stand-in for the game SDK's TT ad wrappers (com.cmcm.cmgame.ad.tt): they serve ads of the bytedance SDK,
 * which no registry serves (its stand-in is in stubs/java/com/bytedance). Plain fillers over that stand-in:
 * loads report success, a shown ad is the AD box. Only the members the game page calls.
 */
package com.cmcm.cmgame.ad.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** The reward page used when the TT SDK can't serve: a full-screen AD page; closing it calls onFinish. */
public class FakeTTDelegateActivity extends Activity {
    public interface Callback {
        void onFinish();
    }

    private static Callback pending;

    public static void start(Context context, Callback callback) {
        pending = callback;
        Intent intent = new Intent(context, FakeTTDelegateActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView box = new TextView(this);
        box.setText("AD");
        box.setTextSize(32);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(0xFF3B6FD8);
        box.setGravity(android.view.Gravity.CENTER);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(box);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Callback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
