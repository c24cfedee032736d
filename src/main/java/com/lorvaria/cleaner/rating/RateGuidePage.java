/*
 * Holds the rating screen's views, so its owner can switch between states without touching view
 * ids. createView must run first, because every other method works on the fields it fills. The
 * setters return the page, so calls can be chained. Each show method pairs two views, so after a
 * call exactly one of the high and low views, or of the rate and feedback buttons, is visible.
 */
package com.lorvaria.cleaner.rating;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * Views of the rating screen: the star bar with its default tip and level comment, the high and
 * low rating views, and the close, cancel, feedback and rate buttons.
 */
public class RateGuidePage {

    private View rootView;
    private StarRatingLayout starRatingLayout;
    private TextView commentTextView;
    private View defaultTipView;
    private View highRatingView;
    private View lowRatingView;
    private View closeButton;
    private View cancelButton;
    private View feedbackButton;
    private View rateButton;

    public View createView(LayoutInflater inflater, int layoutRes) {
        // Inflated without a parent, so the caller attaches the returned view itself, and the
        // root's layout params from the file are not applied.
        rootView = inflater.inflate(layoutRes, null);
        starRatingLayout = rootView.findViewById(R.id.rate_guide_stars);
        commentTextView = rootView.findViewById(R.id.rate_guide_comment);
        defaultTipView = rootView.findViewById(R.id.rate_guide_default_tip);
        highRatingView = rootView.findViewById(R.id.rate_guide_high);
        lowRatingView = rootView.findViewById(R.id.rate_guide_low);
        closeButton = rootView.findViewById(R.id.rate_guide_close);
        cancelButton = rootView.findViewById(R.id.rate_guide_cancel);
        feedbackButton = rootView.findViewById(R.id.rate_guide_feedback);
        rateButton = rootView.findViewById(R.id.rate_guide_rate);
        return rootView;
    }

    public StarRatingLayout getStarRatingLayout() {
        return starRatingLayout;
    }

    public TextView getCommentTextView() {
        return commentTextView;
    }

    public View getDefaultTipView() {
        return defaultTipView;
    }

    /** On the star bar itself, which takes every touch from its stars. */
    public RateGuidePage setOnRatingTouchListener(View.OnTouchListener listener) {
        starRatingLayout.setOnTouchListener(listener);
        return this;
    }

    /**
     * Like the other setters, it needs createView to have run, as the button field is null before
     * that.
     */
    public RateGuidePage setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        return this;
    }

    public RateGuidePage setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public RateGuidePage setFeedbackClickListener(View.OnClickListener listener) {
        feedbackButton.setOnClickListener(listener);
        return this;
    }

    public RateGuidePage setRateClickListener(View.OnClickListener listener) {
        rateButton.setOnClickListener(listener);
        return this;
    }

    public void showHighRatingView() {
        highRatingView.setVisibility(View.VISIBLE);
        lowRatingView.setVisibility(View.GONE);
    }

    public void showLowRatingView() {
        lowRatingView.setVisibility(View.VISIBLE);
        highRatingView.setVisibility(View.GONE);
    }

    /**
     * Hides the bar together with its comment and tip, leaving the high or low view and the
     * buttons as they were.
     */
    public void hideStarView() {
        starRatingLayout.setVisibility(View.GONE);
        commentTextView.setVisibility(View.GONE);
        defaultTipView.setVisibility(View.GONE);
    }

    public void showRateButton() {
        rateButton.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);
    }

    public void showFeedbackButton() {
        feedbackButton.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.GONE);
    }

    /**
     * The null check lets release run even when createView never did. It clears both listeners on
     * the star bar and drops the root view.
     */
    public void release() {
        if (starRatingLayout != null) {
            starRatingLayout.setOnRateLevelChangeListener(null);
            starRatingLayout.setOnTouchListener(null);
        }
        rootView = null;
    }
}
