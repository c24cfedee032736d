/*
 * Adds a header with a title and a time subtitle on top of the ad result layout. It drives the
 * header's fade from the base class's callbacks: the slide-in animation fades it to half opacity,
 * and collapsing the header fades it out fully.
 */
package com.lorvaria.cleaner.ad;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;

/**
 * A result page of the boost and the junk clean: the clean_result_header (a title, and the time of
 * the result) above the ad panel, fading as the panel slides in and as its header collapses.
 */
public abstract class HeaderADResultLayout extends BaseADResultLayout {
    protected View header;
    protected TextView titleView;
    private TextView subtitleView;

    public HeaderADResultLayout(Context context) {
        super(context);
        // Inflated without attaching, so addView places it as the layout's next child.
        header = LayoutInflater.from(context).inflate(R.layout.clean_result_header, this, false);
        addView(header);
        titleView = header.findViewById(R.id.clean_result_title);
        subtitleView = header.findViewById(R.id.clean_result_subtitle);
    }

    @Override
    public void onResultReady() {
        // Both flags are set before showAdIfReady runs, so it sees the page as started and its
        // data as ready.
        isStarted = true;
        isDataReady = true;
        showAdIfReady();
    }

    @Override
    protected void onAnimationProgress(float interpolatedTime) {
        // Interpolated time 0 gives alpha 1 and time 1 gives 0.5; at 0.4 the header is at 0.8.
        header.setAlpha(1f - interpolatedTime / 2);
    }

    @Override
    protected void bindData() {
        // A zero or unset timestamp leaves the subtitle as inflated. Otherwise the time is shown
        // as 24-hour HH:mm.
        if (resultTimestamp > 0) {
            subtitleView.setText(getContext().getString(R.string.clean_result_time,
                    DateFormat.format("HH:mm", resultTimestamp)));
        }
    }

    @Override
    protected void onHeaderCollapse(float progress) {
        header.setAlpha(1f - progress);
    }
}
