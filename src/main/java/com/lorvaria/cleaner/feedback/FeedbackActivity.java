/*
 * Collects the feedback text and contact, both trimmed, and passes them to FeedbackApi when submit
 * is tapped. A response whose success flag is false goes through onError, so a refused request and
 * a network error show the same failure toast and keep the page open for another try. Only a
 * successful response thanks the user and closes the page.
 */
package com.lorvaria.cleaner.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;

/**
 * Feedback page: the user's text and an optional contact go to the cleaner service.
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText contentView;
    private EditText contactView;
    private FeedbackApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.feedback_back).setOnClickListener(v -> finish());
        contentView = findViewById(R.id.feedback_content);
        contactView = findViewById(R.id.feedback_contact);
        api = new FeedbackApi(this);
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = contentView.getText().toString().trim();
        // Feedback made only of spaces is empty after trimming and is stopped here, so no request
        // is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact is optional and is sent as an empty string when left blank.
        api.sendFeedback(content, contactView.getText().toString().trim(), new NetworkHandleListener<Object>() {
            @Override
            public void onSuccess(BaseNetBean<Object> response) {
                if (!response.isSuccess()) {
                    onError(response.getMsg());
                    return;
                }
                Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
