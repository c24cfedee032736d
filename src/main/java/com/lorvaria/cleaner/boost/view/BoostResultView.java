/*
 * Fills the result title of the base ad layout from a boosted size, and supplies the fixed ad id
 * and result type that the base layout asks for.
 */
package com.lorvaria.cleaner.boost.view;

import android.content.Context;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.ad.HeaderADResultLayout;
import com.lorvaria.cleaner.utils.SizeFormatter;

/**
 * The boost result: the memory freed (or that the phone is fine) and when, above the ad panel.
 */
public class BoostResultView extends HeaderADResultLayout {

    public BoostResultView(Context context) {
        super(context);
    }

    /** A negative size: nothing needed boosting. */
    public void setBoostedSize(long size) {
        // Zero still counts as a result and shows the freed text with a formatted size of zero;
        // the good-condition tip is shown only for sizes below zero.
        if (size < 0) {
            titleView.setText(R.string.boost_good_condition_tips);
        } else {
            titleView.setText(getContext().getString(R.string.boost_result_freed, SizeFormatter.formatSize(size)));
        }
    }

    @Override
    protected String getADID() {
        return "30";
    }

    @Override
    protected int getResultType() {
        return 2;
    }
}
