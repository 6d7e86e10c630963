// Stand-in for Play services' analytics tracker: merges its own fields into each hit and hands it to
// GoogleAnalytics, which records it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    /** No exceptions are reported by this stand-in. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** Sent with every later hit. */
    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(fields);
        merged.putAll(hit);
        analytics.send(merged);
    }
}
