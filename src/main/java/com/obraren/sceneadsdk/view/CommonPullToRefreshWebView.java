/*
 * A pull-to-refresh layout that creates its own ObservableWebView as its only content, filling the
 * layout; callers reach that web view through getRefreshableView.
 */
package com.obraren.sceneadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Pull-to-refresh around an ObservableWebView.
 */
public class CommonPullToRefreshWebView extends SmartRefreshLayout {

    private final ObservableWebView mWebView;

    public CommonPullToRefreshWebView(Context context) {
        this(context, null);
    }

    public CommonPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new ObservableWebView(context);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returned as a plain WebView; callers that need the scroll callback or the bridge setter must
     * cast it to ObservableWebView.
     */
    public WebView getRefreshableView() {
        return mWebView;
    }
}
