/*
 * Computes per-cell offsets for a grid RecyclerView so equal gaps sit before, between and after
 * the spanCount columns, with lineSpacing below every cell; each call depends only on the position
 * and the parent's inner width.
 */
package com.cmcm.cmgame.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spreads the cells of a grid evenly across the row and keeps lineSpacing between rows.
 */
public class GameItemDecoration extends RecyclerView.ItemDecoration {
    private final int lineSpacing;
    private final int itemWidth;
    private final int spanCount;

    public GameItemDecoration(int lineSpacing, int itemWidth, int spanCount) {
        this.lineSpacing = lineSpacing;
        this.itemWidth = itemWidth;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // the free width of a row, shared out so every cell gets the same left+right offsets
        int free = Math.max(0, width - itemWidth * spanCount);
        // Example: inner width 1000, itemWidth 300, spanCount 3 give free 100 and gap 25; the
        // columns get left/right 25/8, 17/16 and 9/25, so every edge and every gap between cells
        // is 25 px.
        int gap = free / (spanCount + 1);
        // A view with no adapter position (-1) is treated as column 0.
        int column = position < 0 ? 0 : position % spanCount;
        outRect.left = gap - column * gap / spanCount;
        outRect.right = (column + 1) * gap / spanCount;
        outRect.bottom = lineSpacing;
    }
}
