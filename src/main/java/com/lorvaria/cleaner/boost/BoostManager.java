/*
 * A process-wide holder of two ints for the boost page, created lazily under the class lock; it
 * does no work of its own.
 */
package com.lorvaria.cleaner.boost;

import android.content.Context;

/**
 * State of the boost page kept beside {@link BoostEngine}: 1 while a boost from the page should
 * close it, -1 after a one-item clean, 0 elsewhere; and where the last boost was started from.
 */
public class BoostManager {
    private static BoostManager instance;

    /**
     * Starts at 0, so a fresh process reads the page state as the plain case described above.
     */
    private int state;
    private int launchSource;

    private BoostManager() {
    }

    public static synchronized BoostManager getInstance(Context context) {
        if (instance == null) {
            instance = new BoostManager();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLaunchSource(int launchSource) {
        this.launchSource = launchSource;
    }
}
