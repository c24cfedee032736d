/*
 * Forwards trackEvent unchanged to analytics.EventTracker, so both names log the same events.
 */
package com.lorvaria.cleaner.stat;

/** Another name of analytics.EventTracker. */
public class EventTracker {
    public static void trackEvent(String category, String action, String label) {
        com.lorvaria.cleaner.analytics.EventTracker.trackEvent(category, action, label);
    }
}
