package com.lorvaria.cleaner.boost.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.ad.BaseADResultLayout;
import com.lorvaria.cleaner.utils.SizeFormatter;

/**
 * The boost result: the memory freed (or that the phone is fine) and when, above the ad panel.
 */
public class BoostResultView extends BaseADResultLayout {
    private View header;
    private TextView titleView;
    private TextView subtitleView;

    public BoostResultView(Context context) {
        super(context);
        header = LayoutInflater.from(context).inflate(R.layout.clean_result_header, this, false);
        addView(header);
        titleView = header.findViewById(R.id.clean_result_title);
        subtitleView = header.findViewById(R.id.clean_result_subtitle);
    }

    /** A negative size: nothing needed boosting. */
    public void setBoostedSize(long size) {
        if (size < 0) {
            titleView.setText(R.string.boost_good_condition_tips);
        } else {
            titleView.setText(getContext().getString(R.string.boost_result_freed, SizeFormatter.formatSize(size)));
        }
    }

    @Override
    public void onResultReady() {
        isStarted = true;
        isDataReady = true;
        showAdIfReady();
    }

    @Override
    protected void onAnimationProgress(float interpolatedTime) {
        header.setAlpha(1f - interpolatedTime / 2);
    }

    @Override
    protected void bindData() {
        if (resultTimestamp > 0) {
            subtitleView.setText(getContext().getString(R.string.clean_result_time,
                    DateFormat.format("HH:mm", resultTimestamp)));
        }
    }

    @Override
    protected String getADID() {
        return "30";
    }

    @Override
    protected void onHeaderCollapse(float progress) {
        header.setAlpha(1f - progress);
    }

    @Override
    protected int getResultType() {
        return 2;
    }
}
