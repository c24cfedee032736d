/*
 * Sets up a sticky-header panel once its children are inflated. It finds the StickyLayout, the
 * NestedScrollView and the CleanResultView by id, sizes the header from base_ad_sticky_head, and
 * installs a touch-release check that reads both the header height and the scroll offset.
 * getCleanResultViewUtils forwards to the found CleanResultView, so it works only after
 * onFinishInflate has run.
 */
package com.lorvaria.cleaner.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.cleanresult.CleanResultView;
import com.lorvaria.cleaner.cleanresult.CleanResultViewUtils;
import com.lorvaria.cleaner.view.StickyLayout;

public class ADLayout extends LinearLayout {
    private CleanResultView cleanResultView;
    private StickyLayout stickyLayout;
    private NestedScrollView scrollView;

    public ADLayout(Context context) {
        super(context);
    }

    public ADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stickyLayout = findViewById(R.id.base_ad_sticky_layout);
        scrollView = findViewById(R.id.scroll_view);
        cleanResultView = findViewById(R.id.ad_content_layout);
        // The header view and StickyLayout's stored header height get the same dimension, so both
        // start at that full height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.base_ad_sticky_head));
        stickyLayout.getHeader().setLayoutParams(layoutParams);
        stickyLayout.setHeaderHeight(getResources().getDimensionPixelOffset(R.dimen.base_ad_sticky_head));
        stickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.GiveUpTouchEventListener() {
            @Override
            public boolean giveUpTouchEvent(MotionEvent event) {
                // True only when the header has collapsed to 0 and the scroll view sits at its
                // top; for example, header 0 with scrollY 40 gives false.
                return stickyLayout.getHeaderHeight() == 0 && scrollView.getScrollY() == 0;
            }
        });
    }

    public CleanResultViewUtils getCleanResultViewUtils() {
        return cleanResultView.getCleanResultViewUtils();
    }

    public void setResultViewType(int resultType) {
    }

    public void refresh() {
    }
}
