/*
 * Persists one counter in a private preferences file. getCount returns 0 until setCount is first
 * called, and setCount writes asynchronously through apply.
 */
package com.lorvaria.cleaner.boost.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many times a boost was asked for without usage access (kept across launches).
 */
public class BoostCountStore {
    private final SharedPreferences prefs;

    public BoostCountStore(Context context) {
        prefs = context.getSharedPreferences("boost_count", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getInt("count", 0);
    }

    public void setCount(int count) {
        prefs.edit().putInt("count", count).apply();
    }
}
