// Stand-in for the scene SDK's offerwall (ad-serving: third-party app offers), which this build cannot have:
// a plain full-screen page with a solid box and the word AD; it reports shown and closed in the log.
package com.obraren.sceneadsdk.offerwall;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OfferwallActivity extends AppCompatActivity {

    /** Which ad the page stands for (offerwall unless told). */
    public static final String EXTRA_PLACEMENT = "placement";

    private String placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        if (placement == null) {
            placement = "offerwall";
        }
        TextView ad = new TextView(this);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF607D8B);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> finish());
        setContentView(ad);
        Log.i("OfferwallStandIn", placement + " shown");
    }

    @Override
    protected void onDestroy() {
        Log.i("OfferwallStandIn", placement + " closed");
        super.onDestroy();
    }
}
