/*
 * A single callback taking the tapped row view and its position.
 */
package com.lorvaria.cleaner.view.recycler;

import android.view.View;

/**
 * Click on a RecyclerView row, with the row's adapter position.
 */
public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);
}
