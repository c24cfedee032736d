/*
 * Extends the shared ad result layout, using its titleView and header. It adds a junk-specific
 * title and a button for the next feature, and tells the base class ad id "40" and result type 1.
 */
package com.lorvaria.cleaner.junkclean.view;

import android.content.Context;
import android.widget.TextView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.ad.HeaderADResultLayout;
import com.lorvaria.cleaner.utils.PageNavigator;
import com.lorvaria.cleaner.utils.SizeFormatter;

/**
 * The junk clean result: the size cleaned (or "cleaning" while the clean runs) and when, above the
 * ad panel.
 */
public class JunkCleanResultView extends HeaderADResultLayout {

    public JunkCleanResultView(Context context) {
        super(context);
    }

    public void setCleanedSize(long size, boolean cleaning) {
        // cleaning takes priority over size. Otherwise a positive size is formatted into the
        // cleaned text, and zero or less shows the plain clean text.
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
        // The feature constant serves both as the button text and as the page to open.
        next.setText(PageNavigator.FEATURE_WECHAT_CLEAN);
        next.setVisibility(VISIBLE);
        next.setOnClickListener(v -> PageNavigator.open(v.getContext(), PageNavigator.FEATURE_WECHAT_CLEAN));
        // The button is set up before the base class handles the ready state.
        super.onResultReady();
    }

    @Override
    protected String getADID() {
        return "40";
    }

    @Override
    protected int getResultType() {
        return 1;
    }
}
