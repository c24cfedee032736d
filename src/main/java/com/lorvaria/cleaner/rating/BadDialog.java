/*
 * Rating dialog that offers feedback or dismissal. The feedback button opens the feedback page and
 * leaves the dialog open; the not-now button closes it. Views are looked up and wired once in
 * onCreate.
 */
package com.lorvaria.cleaner.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.update.BaseDialog;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BadDialog extends BaseDialog implements View.OnClickListener {

    private TextView feedbackButton;
    private TextView notNowButton;
    private TextView titleView;

    public BadDialog(Context context) {
        super(context, R.layout.layout_five_star_rating_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        notNowButton = findViewById(R.id.not_now);
        notNowButton.setOnClickListener(this);
        feedbackButton = findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(this);

        titleView = findViewById(R.id.five_star_rating_title);
        // Fake bold makes the paint draw the title bold without a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback:
                PageNavigator.gotoFeedback(getContext());
                break;
            case R.id.not_now:
                dismiss();
                break;
        }
        // Runs after the switch, so every click, matched or not, is reported to the analytics
        // tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
