// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. Only the members
// the scene SDK calls, under the obfuscated names it calls: a(b.d) = setOnRefreshListener, b(boolean) =
// setEnableLoadMore, c(boolean) = setEnableRefresh, i() = autoRefresh, p() = finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;

public class SmartRefreshLayout extends FrameLayout implements j {
    private d mRefreshListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public j a(d listener) {
        mRefreshListener = listener;
        return this;
    }

    public j b(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public j c(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    /** autoRefresh: starts a refresh (and tells the listener) when refresh is enabled and none is running. */
    public boolean i() {
        if (!mEnableRefresh || mRefreshing) {
            return false;
        }
        mRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.b(this);
        }
        return true;
    }

    public j p() {
        mRefreshing = false;
        return this;
    }
}
