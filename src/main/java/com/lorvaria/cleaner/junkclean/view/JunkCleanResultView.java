package com.lorvaria.cleaner.junkclean.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.ad.BaseADResultLayout;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SizeFormatter;

/**
 * The junk clean result: the size cleaned (or "cleaning" while the clean runs) and when, above the
 * ad panel.
 */
public class JunkCleanResultView extends BaseADResultLayout {
    private View header;
    private TextView titleView;
    private TextView subtitleView;

    public JunkCleanResultView(Context context) {
        super(context);
        header = LayoutInflater.from(context).inflate(R.layout.clean_result_header, this, false);
        addView(header);
        titleView = header.findViewById(R.id.clean_result_title);
        subtitleView = header.findViewById(R.id.clean_result_subtitle);
    }

    public void setCleanedSize(long size, boolean cleaning) {
        if (cleaning) {
            titleView.setText(R.string.junk_clean_result_cleaning);
        } else if (size > 0) {
            titleView.setText(getContext().getString(R.string.junk_clean_result_cleaned, SizeFormatter.formatSize(size)));
        } else {
            titleView.setText(R.string.junk_clean_result_clean);
        }
    }

    @Override
    public void onResultReady() {
        // the next function offered once the clean is done (AnimationLauncher.showNextFunction)
        TextView next = header.findViewById(R.id.clean_result_next);
        next.setText(PageNavigator.FEATURE_WECHAT_CLEAN);
        next.setVisibility(VISIBLE);
        next.setOnClickListener(v -> PageNavigator.open(v.getContext(), PageNavigator.FEATURE_WECHAT_CLEAN));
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
        return "40";
    }

    @Override
    protected void onHeaderCollapse(float progress) {
        header.setAlpha(1f - progress);
    }

    @Override
    protected int getResultType() {
        return 1;
    }
}
