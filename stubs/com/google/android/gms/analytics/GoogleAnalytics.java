// Stand-in for Play services' analytics entry point: keeps the hits its trackers send in a list a
// test can read back, and sends nothing while dry run is set.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** In seconds. Hits are recorded when sent, so nothing waits for it. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /** While set, hits are dropped instead of sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }

    synchronized void send(Map<String, String> hit) {
        if (!dryRun) {
            sentHits.add(hit);
        }
    }
}
