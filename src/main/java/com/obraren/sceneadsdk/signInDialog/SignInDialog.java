/*
 * Dialog-style activity that reads a JSON string extra and shows its title, and its content with
 * the coin count appended.
 */
package com.obraren.sceneadsdk.signInDialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obraren.sceneadsdk.R;

import org.json.JSONObject;

/**
 * The sign-in dialog (a dialog-style activity): shows its configString {title, content, coin}.
 */
public class SignInDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenesdk_dialog_activity);
        TextView title = findViewById(R.id.scenesdk_dialog_title);
        TextView content = findViewById(R.id.scenesdk_dialog_content);
        String configString = getIntent().getStringExtra("configString");
        try {
            // A string that is not valid JSON throws here; the catch then shows the raw string as
            // the content and leaves the title empty.
            JSONObject config = new JSONObject(configString);
            title.setText(config.optString("title"));
            int coin = config.optInt("coin");
            // The coin is appended only when positive: content "Done" with coin 5 shows "Done +5",
            // and with coin 0 just "Done".
            content.setText(config.optString("content") + (coin > 0 ? " +" + coin : ""));
        } catch (Exception e) {
            content.setText(configString);
        }
        findViewById(R.id.scenesdk_dialog_close).setOnClickListener(v -> finish());
    }
}
