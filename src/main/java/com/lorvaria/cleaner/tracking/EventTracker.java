/*
 * Forwards to analytics.EventTracker under the name track; the one-argument form sends only a
 * category.
 */
package com.lorvaria.cleaner.tracking;

/** Another name of analytics.EventTracker. */
public class EventTracker {
    public static void track(String category, String action, String label) {
        com.lorvaria.cleaner.analytics.EventTracker.trackEvent(category, action, label);
    }

    public static void track(String event) {
        // The event name goes as the category, with action and label null.
        com.lorvaria.cleaner.analytics.EventTracker.trackEvent(event, null, null);
    }
}
