/*
 * Rating guide screen built on a RateGuidePage. While the finger moves over the stars, the comment
 * text changes with each level. On finger-up, the stars give way to a high-rating view with a rate
 * button at level 5, or to a low-rating view with a feedback button otherwise. Close, cancel,
 * feedback and rate all finish the activity, and finishing or going back applies a fade
 * transition. The page is released in onDestroy.
 */
package com.lorvaria.cleaner.rating;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RateGuideActivity extends BaseActivity {

    private RateGuidePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new RateGuidePage();
        setContentView(page.createView(getLayoutInflater(), R.layout.activity_rate_guide));
        bindListeners();
    }

    private void bindListeners() {
        page.getStarRatingLayout().setOnRateLevelChangeListener(new StarRatingLayout.OnRateLevelChangeListener() {

            @Override
            public void onRateLevelChanged(int level) {
                TextView view = page.getCommentTextView();

                // The first reported level hides the default tip for good; the switch covers
                // levels 1 to 5, the only values StarRatingLayout reports.
                page.getDefaultTipView().setVisibility(View.GONE);
                page.getCommentTextView().setVisibility(View.VISIBLE);
                switch(level) {
                    case 1:
                        view.setText(getString(R.string.rate_guide_levelone_comment_text));
                        break;
                    case 2:
                        view.setText(getString(R.string.rate_guide_leveltwo_comment_text));
                        break;
                    case 3:
                        view.setText(getString(R.string.rate_guide_levelthree_comment_text));
                        break;
                    case 4:
                        view.setText(getString(R.string.rate_guide_levelfour_comment_text));
                        break;
                    case 5:
                        view.setText(getString(R.string.rate_guide_levelfive_comment_text));
                        break;
                }
            }
        });

        page.setOnRatingTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The outcome is decided once, on finger-up. getRatingLevel reports 1 when no star
                // was ever touched, so lifting without a rating takes the low-rating path; only
                // level 5 passes the > 4 check.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (page.getStarRatingLayout().getRatingLevel() > 4) {
                        page.showHighRatingView();
                        page.hideStarView();
                        page.showRateButton();
                    } else {
                        page.showLowRatingView();
                        page.hideStarView();
                        page.showFeedbackButton();
                    }
                }
                // Returning false leaves the event unconsumed here, so the view's own touch
                // handling still runs.
                return false;
            }
        }).setCloseClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).setCancelClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).setFeedbackClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Navigation here uses the application context, unlike the rate button, which
                // passes the activity.
                PageNavigator.gotoFeedback(CleanerApplication.getAppContext());
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).setRateClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                PageNavigator.gotoRate(RateGuideActivity.this);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the fade replaces the default close animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back gets the same fade as the buttons.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page != null) {
            // The page is released and the reference dropped, so the activity no longer holds it
            // after destruction.
            page.release();
            page = null;
        }
    }
}
