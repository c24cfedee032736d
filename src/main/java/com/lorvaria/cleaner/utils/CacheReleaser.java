/*
 * Static counters shared by the clean screens and the home cards, all guarded by the class lock.
 * Boosts add to cleanCount and stamp cleanTime, and update turns these and usedMemory into
 * releasedMemory, or resets them once the window has passed, so update must run before
 * getReleasedMemory is read.
 */
package com.lorvaria.cleaner.utils;

/**
 * What the last cleanings released, so the home cards show it until the system catches up: the apps
 * a boost stopped (each counted as 1% of the memory in use, up to 10%) for BOOST_WINDOW after the
 * boost, and the photos photo clean removed.
 */
public class CacheReleaser {
    /**
     * Three minutes in milliseconds.
     */
    public static final long BOOST_WINDOW = 3 * 60 * 1000L;
    private static int cleanCount;
    private static long cleanTime;
    private static long usedMemory;
    private static long releasedMemory;
    private static int cleanedPhotoCount;

    public static synchronized void recordCleanCount(int count) {
        cleanCount += count;
    }

    public static synchronized void recordCleanTime(long time) {
        cleanTime = time;
    }

    /** No boost within the window: the card may offer a boost again. */
    public static synchronized boolean canBoost() {
        // A cleanTime of 0 means no boost has been recorded.
        return cleanTime == 0 || System.currentTimeMillis() - cleanTime > BOOST_WINDOW;
    }

    public static synchronized void setUsedMemory(long used) {
        usedMemory = used;
    }

    public static synchronized void update() {
        if (canBoost()) {
            // Counts from boosts before the window are discarded, so a later boost starts again
            // from zero.
            cleanCount = 0;
            releasedMemory = 0;
        } else {
            // Each stopped app counts as 1% of usedMemory, capped at ten apps: used 3000 with 4
            // apps gives 120, and with 15 apps gives 300.
            releasedMemory = usedMemory * Math.min(cleanCount, 10) / 100;
        }
    }

    public static synchronized long getReleasedMemory() {
        return releasedMemory;
    }

    public static synchronized void recordCleanedPhotoCount(int count) {
        cleanedPhotoCount += count;
    }

    public static synchronized int getCleanedPhotoCount() {
        return cleanedPhotoCount;
    }

    /** Drops the memory figures (the home screen is gone). */
    public static synchronized void release() {
        // cleanCount and cleanTime are kept, so a later setUsedMemory and update can rebuild the
        // figure.
        usedMemory = 0;
        releasedMemory = 0;
    }
}
