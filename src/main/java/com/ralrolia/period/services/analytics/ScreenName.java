/*
 * Screens reported by AnalyticsTracker.trackScreen, which lowercases each name.
 */
package com.ralrolia.period.services.analytics;

public enum ScreenName {
    CALENDAR,
    TIMELINE,
    HISTORY,
    SETTINGS,
    NOTES,
    VERIFY_PIN,
    SETUP_PIN,
}
