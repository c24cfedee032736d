/*
 * Horizontal scrolling strip of TextView tabs built from a ViewPager adapter's titles. The index
 * current drives both updateTabStyles (text colours) and onDraw (the underline); pageListener
 * keeps it in step with the pager and updateTabs resets it. Call setViewPager after the adapter is
 * set, and updateTabs again whenever the adapter's pages change, since tabs are not rebuilt on
 * their own.
 */
package com.cmcm.cmgame.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The category tab strip: one title per pager page, the current one coloured and underlined by the indicator;
 * a tab click turns the pager.
 */
public class CmSlidingTabLayout extends HorizontalScrollView {
    /**
     * Single child of the scroll view; tabs are its children in page order, so a child index
     * equals a page index.
     */
    private final LinearLayout tabsContainer;
    /**
     * Colour set through setIndicatorColor; a fresh Paint draws black until then.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private ViewPager viewPager;
    /**
     * Selected page index shared by the text colours and the indicator.
     */
    private int current;
    private float indicatorHeight;
    private float indicatorCornerRadius;
    private int textSelectColor = Color.BLACK;
    private int textUnselectColor = Color.GRAY;

    /**
     * Only selection is tracked, so the indicator jumps to the new tab rather than following the
     * swipe offset.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            updateTabStyles();
            invalidate();
        }
    };

    public CmSlidingTabLayout(Context context) {
        this(context, null);
    }

    public CmSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width, so the weighted tabs share that width when
        // they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this enables it so the indicator is painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Default indicator height is 3 dp; at density 2.0 that is 6 px.
        indicatorHeight = 3 * getResources().getDisplayMetrics().density;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorCornerRadius(float radius) {
        indicatorCornerRadius = radius;
        invalidate();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager first stops its page changes from moving this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        updateTabs();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void updateTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the captured index, so each tab turns the pager to its own page;
                    // pageListener then updates current and the colours.
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with equal weight splits the container equally when the strip fills its
            // width, e.g. 4 tabs in 1000 px get 250 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The pager may already be on another page before the tabs are built, so current is read
        // back from it.
        current = viewPager.getCurrentItem();
        updateTabStyles();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public TextView getTabAt(int index) {
        return (TextView) tabsContainer.getChildAt(index);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == current ? textSelectColor : textUnselectColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, such as when there are no tabs, so
        // nothing is drawn.
        View tab = tabsContainer.getChildAt(current);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        // Spans the selected tab's left and right edges along the bottom of the strip; e.g. a tab
        // from 250 to 500 in a 48 px strip with a 6 px indicator gives (250, 42, 500, 48). Tab
        // positions are content coordinates, which match the scrolled canvas.
        indicatorRect.set(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight());
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }
}
