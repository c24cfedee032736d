/*
 * Resizes the header (child 0) by dragging: onInterceptTouchEvent decides from the movement since
 * ACTION_DOWN whether to take the gesture, after which onTouchEvent adds each move's delta to the
 * header height through setHeaderHeight. That method clamps the height, writes it into the
 * header's layout params and reports it. The bound for growth, originalHeaderHeight, is taken from
 * the first laid-out size or from setHeaderHeight.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that shrinks while the content (second child) is
 * dragged up and grows back while it is dragged down; the listener says when the content is at
 * its top, so the layout may take a downward drag.
 */
public class StickyLayout extends LinearLayout {

    public interface GiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent event);
    }

    public interface HeaderHeightListener {
        void onHeaderHeightChanged(int height);
    }

    private View header;
    /**
     * Largest header height known, or -1 until it is known; it bounds setHeaderHeight and decides
     * whether a downward drag may still grow the header.
     */
    private int originalHeaderHeight = -1;
    private int headerHeight;
    private int lastY;
    private int lastInterceptY;
    private final int touchSlop;
    private GiveUpTouchEventListener giveUpListener;
    private HeaderHeightListener heightListener;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Moves shorter than this many pixels from the down point are left to the children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is the first child as inflated; getHeader falls back to child 0 for layouts
        // built in code.
        header = getChildAt(0);
    }

    public View getHeader() {
        if (header == null) {
            header = getChildAt(0);
        }
        return header;
    }

    public void setOnGiveUpTouchEventListener(GiveUpTouchEventListener listener) {
        giveUpListener = listener;
    }

    public void setOnHeaderHeightListener(HeaderHeightListener listener) {
        heightListener = listener;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        // A height above the bound raises the bound, so the bound is the largest height ever set;
        // the value is then clamped to 0..bound. With bound 300, -20 gives 0, and 350 gives 350
        // with a new bound of 350.
        if (originalHeaderHeight < 0 || originalHeaderHeight < height) {
            originalHeaderHeight = height;
        }
        height = Math.max(0, Math.min(height, originalHeaderHeight));
        headerHeight = height;
        View h = getHeader();
        if (h != null) {
            ViewGroup.LayoutParams params = h.getLayoutParams();
            if (params != null) {
                params.height = height;
                // Setting the params again requests a layout, which moves the content up or down
                // together with the header.
                h.setLayoutParams(params);
            }
        }
        if (heightListener != null) {
            heightListener.onHeaderHeightChanged(height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Takes the first laid-out header height as the bound, unless setHeaderHeight has already
        // set one.
        if (originalHeaderHeight < 0 && getHeader() != null && getHeader().getHeight() > 0) {
            originalHeaderHeight = getHeader().getHeight();
            headerHeight = originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both start points are set here, because once the gesture is taken over
                // onTouchEvent only sees moves and never this ACTION_DOWN.
                lastInterceptY = y;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = y - lastInterceptY;
                // Only a move past the slop counts: upward while any header shows, or downward
                // while the header is short of its bound and the listener says the content is at
                // its top.
                if (Math.abs(dy) > touchSlop) {
                    if (dy < 0 && headerHeight > 0) {
                        intercept = true;
                    } else if (dy > 0 && headerHeight < originalHeaderHeight && giveUpListener != null
                            && giveUpListener.giveUpTouchEvent(event)) {
                        intercept = true;
                    }
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The finger's movement is added directly: 40px up takes 40px off the header, clamped
            // by setHeaderHeight.
            setHeaderHeight(headerHeight + y - lastY);
        }
        lastY = y;
        // Every event is claimed once the gesture has been taken over.
        return true;
    }
}
