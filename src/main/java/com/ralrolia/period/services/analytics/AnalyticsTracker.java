/*
 * Sends Google Analytics events and screen views. Each hit carries custom dimension 1 with a UTC
 * timestamp and dimension 2 with the stored user id. The tracker is a lazily created singleton
 * that batches hits every 30 minutes. It runs in dry-run mode unless the user id's hash is
 * divisible by 10. logEventSilently lifts dry-run for one event and then restores it.
 */
package com.ralrolia.period.services.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrolia.period.services.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getCanonicalName();

    private static AnalyticsTracker instance;
    private final GoogleAnalytics analytics;
    private final Tracker tracker;

    private SettingsStore store;
    /**
     * Produces values like "2017-03-05T14:07:09.123+0000" because the constructor sets the zone to
     * UTC. SimpleDateFormat is not thread-safe, so the methods that format with it are synchronized.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private AnalyticsTracker(Context context) {
        // Must be assigned before isSampled runs, because isSampled reads the user id from the
        // store.
        store = SettingsStore.getInstance(context);

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        analytics = GoogleAnalytics.getInstance(context);
        // Hits are batched and dispatched every 1800 seconds (30 minutes).
        analytics.setLocalDispatchPeriod(1800);
        // In dry-run mode, hits are built and processed but not sent.
        analytics.setDryRun(!isSampled());
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // Uncaught exceptions are also reported as hits.
        tracker.enableExceptionReporting(true);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }

        return instance;
    }

    public synchronized void logEvent(String eventName) {
        Log.d(TAG, "Start logging event...");
        String currentTimestamp = dateFormat.format(new Date());
        String lowercaseEvent = eventName.toLowerCase();
        Log.d(TAG, String.format("Sending event to analytics... action: %s, uid: %s, date: %s", lowercaseEvent, store.getUserId(), currentTimestamp));
        // The same lowercased name fills category, action and label, e.g. "CALENDAR" becomes
        // "calendar" in all three.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(lowercaseEvent).setAction(lowercaseEvent).setLabel(lowercaseEvent)
                .setValue(0L)
                .setCustomDimension(1, currentTimestamp)
                .setCustomDimension(2, store.getUserId())
                .build();
        tracker.send(event);
        Log.d(TAG, "Event was sent successfully.");
    }

    public synchronized void logEventWithCategory(String category, String eventName) {
        String currentTimestamp = dateFormat.format(new Date());
        // The category doubles as the action and the event name becomes the label. Unlike
        // logEvent, neither is lowercased.
        Map<String, String> event = new HitBuilders.EventBuilder().setCategory(category).setAction(category).setLabel(eventName)
                .setValue(0L)
                .setCustomDimension(1, currentTimestamp)
                .setCustomDimension(2, store.getUserId())
                .build();
        Log.d(TAG, "Sending event to analytics... \n" + event.toString());
        tracker.send(event);
        Log.d(TAG, "Event was sent successfully.");
    }

    public void trackScreen(ScreenName screen) {
        // Each screen produces two hits: a screen view and an event with the same name.
        sendScreen(screen.name());
        logEvent(screen.name());
    }

    public void trackInstall() {
        // The first-run flag is cleared only after logging, so the install is reported once.
        if (store.isFirstRun()) {
            logEvent("app_installed");
            store.setFirstRun(false);
        }
    }

    public void logEventSilently(String category, String eventName) {
        // Saves and restores the dry-run flag around one send, so this event goes out even for
        // users who were not sampled.
        boolean dryRun = analytics.isDryRun();
        analytics.setDryRun(false);
        logEventWithCategory(category, eventName);
        analytics.setDryRun(dryRun);
    }

    private synchronized void sendScreen(String name) {
        tracker.setScreenName(name.toLowerCase());
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(1, dateFormat.format(new Date()));
        builder.setCustomDimension(2, store.getUserId());
        Map<String, String> event = builder.build();

        Log.d(TAG, "Sending screen to analytics... \n" + event.toString());
        tracker.send(event);
        Log.d(TAG, "The screen was sent successfully.");
    }

    private boolean isSampled() {
        String userId = store.getUserId();
        // The remainder of the int hash, taken as a float: hash 1230 gives 0.0 and is sampled,
        // 1231 gives 1.0 and is not, and -20 gives -0.0, which still equals 0.
        float hashCode = userId.hashCode() % 10.0F;
        return hashCode == 0;
    }
}
