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

    /** A tracker option (exception reporting); no exceptions are reported by this stand-in. */
    public void a(boolean enabled) {
    }

    /** setScreenName: sent with every later hit. */
    public void a(String screenName) {
        fields.put("&cd", screenName);
    }

    /** send */
    public void a(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(fields);
        merged.putAll(hit);
        analytics.send(merged);
    }
}
