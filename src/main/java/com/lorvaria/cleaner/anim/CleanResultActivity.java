/*
 * Reads the result extras, builds the boost or junk result view, and hands it the items and time.
 * It then either shows the result at once or, for a junk clean still running, waits. A weak static
 * reference to the newest page lets onCleanFinished reach it later. The shared cleanPending flag
 * decides whether a newly created page waits.
 */
package com.lorvaria.cleaner.anim;

import android.os.Bundle;

import com.lorvaria.cleaner.ad.BaseADResultLayout;
import com.lorvaria.cleaner.base.activity.BaseActivity;
import com.lorvaria.cleaner.boost.view.BoostResultView;
import com.lorvaria.cleaner.junkclean.view.JunkCleanResultView;

import java.lang.ref.WeakReference;

/**
 * The result page of a boost or a junk clean: the result view of its kind, with the ad panel of
 * {@link BaseADResultLayout} under it.
 */
public class CleanResultActivity extends BaseActivity {
    static final String TYPE_BOOST = "boost";
    static final String TYPE_JUNK = "junk";
    static final String EXTRA_TYPE = "result_type";
    static final String EXTRA_ITEMS = "result_items";
    static final String EXTRA_SIZE = "result_size";
    static final String EXTRA_TIME = "result_time";
    static final String EXTRA_CLEANING = "result_cleaning";

    /**
     * Weak, so a closed page can be collected. Only the most recently created page is reachable.
     */
    private static WeakReference<CleanResultActivity> current;
    /** A clean shown as running whose end has not been reported yet. */
    static boolean cleanPending;
    private BaseADResultLayout resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long size = getIntent().getLongExtra(EXTRA_SIZE, -1);
        // Both the extra and the flag are needed. If the clean finished before the page was
        // created, cleanPending is already false and the page shows its result straight away.
        boolean cleaning = getIntent().getBooleanExtra(EXTRA_CLEANING, false) && cleanPending;
        // Any type other than boost, including a missing one, gets the junk view.
        if (TYPE_BOOST.equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            BoostResultView view = new BoostResultView(this);
            view.setBoostedSize(size);
            resultView = view;
        } else {
            JunkCleanResultView view = new JunkCleanResultView(this);
            view.setCleanedSize(size, cleaning);
            resultView = view;
        }
        setContentView(resultView);
        resultView.setResultData(getIntent().getStringArrayListExtra(EXTRA_ITEMS), getIntent().getLongExtra(EXTRA_TIME, 0));
        // The newest page replaces any earlier one as the target of onCleanFinished.
        current = new WeakReference<>(this);
        if (!cleaning) {
            resultView.onResultReady();
        }
    }

    /** The clean behind this page is done: show its result. */
    static void onCleanFinished() {
        cleanPending = false;
        CleanResultActivity activity = current == null ? null : current.get();
        // A collected or destroyed page is skipped, though the flag has already been cleared.
        if (activity != null && !activity.destroyed) {
            // A junk view is taken out of its cleaning state, using the original size, before the
            // result shows. A boost view is shown as it is.
            if (activity.resultView instanceof JunkCleanResultView) {
                ((JunkCleanResultView) activity.resultView).setCleanedSize(
                        activity.getIntent().getLongExtra(EXTRA_SIZE, -1), false);
            }
            activity.resultView.onResultReady();
        }
    }
}
