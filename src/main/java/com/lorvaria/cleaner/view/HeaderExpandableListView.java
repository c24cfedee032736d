/*
 * Wraps an ExpandableListView in a frame and lays a copy of the group row over its top. Each
 * scroll and each header tap re-reads which group owns the first visible row, stores it in
 * headerGroup and asks the listener to bind the header. After that, and after every layout pass,
 * the listener may restyle each visible child row. Nothing is bound until both the listener and
 * the adapter are set. The header starts GONE and nothing in this class shows it, so the listener
 * has to make it visible.
 */
package com.lorvaria.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.lorvaria.cleaner.R;

/**
 * An ExpandableListView with the row of the group at the top pinned over it. The pinned header is a
 * junk_clean_expandable_group row; the listener binds it to the group shown at the top and may
 * adjust each visible child row.
 */
public class HeaderExpandableListView extends FrameLayout implements AbsListView.OnScrollListener {

    public interface HeaderUpdateListener {
        void updateHeader(View headView, int groupPosition);

        void updateChildView(View childView, int position, boolean isFirstView);
    }

    private final ExpandableListView listView;
    private final View headerView;
    private HeaderUpdateListener listener;
    /**
     * Group currently bound to the pinned header, or -1 before any group has been found; a header
     * tap does nothing while it is -1.
     */
    private int headerGroup = -1;

    public HeaderExpandableListView(Context context) {
        this(context, null);
    }

    public HeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ExpandableListView(context);
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        // Runs after every layout pass, so child rows that the adapter re-binds get the listener's
        // adjustments again even when there is no scroll.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshChildren();
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflated with this view as parent but not attached, so it gets FrameLayout params whose
        // height is then fixed to the group row height; because it is added after the list, it is
        // drawn over it.
        headerView = LayoutInflater.from(context).inflate(R.layout.junk_clean_expandable_group, this, false);
        headerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.junk_clean_group_height);
        headerView.setVisibility(GONE);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerGroup >= 0) {
                    if (listView.isGroupExpanded(headerGroup)) {
                        listView.collapseGroup(headerGroup);
                        // After a collapse the list is scrolled so that the collapsed group sits
                        // at the top, under the header.
                        listView.setSelectedGroup(headerGroup);
                    } else {
                        listView.expandGroup(headerGroup);
                    }
                    // Re-binds the header to whichever group is now first, since the expand or
                    // collapse may have changed it.
                    refreshHeader();
                }
            }
        });
        addView(headerView);
    }

    public ExpandableListView getExpandableListView() {
        return listView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderUpdateListener(HeaderUpdateListener listener) {
        this.listener = listener;
        refreshHeader();
    }

    public void refreshHeader() {
        if (listener == null || listView.getAdapter() == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        // Maps the flat position to a packed group/child position; for a row that belongs to no
        // group the group is -1, and headerGroup keeps its last value.
        long packed = listView.getExpandableListPosition(first);
        int group = ExpandableListView.getPackedPositionGroup(packed);
        if (group >= 0) {
            headerGroup = group;
            listener.updateHeader(headerView, group);
        }
        refreshChildren();
    }

    private void refreshChildren() {
        if (listener == null || listView.getAdapter() == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        // the rows match the positions only once the list is laid out after its last change
        for (int i = 0; !listView.isLayoutRequested() && i < listView.getChildCount(); i++) {
            long childPacked = listView.getExpandableListPosition(first + i);
            if (ExpandableListView.getPackedPositionType(childPacked) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // isFirstView is true only for the topmost visible row (i == 0).
                listener.updateChildView(listView.getChildAt(i), first + i, i == 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll callback re-binds the header, so it follows the group of the top row as the
        // list moves.
        refreshHeader();
    }
}
