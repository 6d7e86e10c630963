/*
 * Checks that the analytics tracker sends events, screen views and the install event for a user in
 * the sampled group. Each sent event carries lower-cased category, action and label plus custom
 * dimensions; each screen view also yields an event; and a repeated install call yields one hit.
 * Hits are read back through getSentHits, so each count below includes every earlier hit in the
 * test.
 */
package com.ralrolia.period.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralrolia.period.AppTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AnalyticsTrackerTest extends AppTestBase {
    private List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(app()).getSentHits();
    }

    @Test
    public void sampledUserSendsEventsAndScreens() {
        // This user ID is written before the tracker is first obtained, and the test relies on it
        // (marked as hashing to 100) putting the user in the sampled group.
        app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString("userId", "d").putBoolean("firstRun", true).commit(); // hash 100
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(app());
        tracker.logEvent("Ad Open");
        tracker.logEventWithCategory("Month Changed", "3/2017");
        tracker.trackScreen(ScreenName.VERIFY_PIN);
        // Three calls make four hits because tracking a screen sends a screenview hit and then an
        // event whose action is the screen name.
        assertEquals(4, hits().size());
        Map<String, String> event = hits().get(0);
        assertEquals("ad open|ad open|ad open|d", event.get("&ec") + "|" + event.get("&ea") + "|" + event.get("&el") + "|" + event.get("&cd2"));
        assertTrue(event.get("&cd1").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\+0000"));
        assertEquals("Month Changed|3/2017", hits().get(1).get("&ec") + "|" + hits().get(1).get("&el"));
        assertEquals("screenview|verify_pin", hits().get(2).get("&t") + "|" + hits().get(2).get("&cd"));
        assertEquals("verify_pin", hits().get(3).get("&ea"));

        // Two install calls add only one hit, so the install event is sent at most once.
        tracker.trackInstall();
        tracker.trackInstall();
        assertEquals(5, hits().size());
        assertEquals("app_installed", hits().get(4).get("&ea"));
    }
}
