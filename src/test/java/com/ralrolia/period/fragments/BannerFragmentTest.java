/*
 * Tests the banner inside MainFragment. It is visible once MainActivity is created and started,
 * and hidden after resume when the ad load fails. That failure is logged as one analytics hit
 * whose category and label read "ad load failed: errorCode: 3". With no active network, a newly
 * started MainActivity keeps the banner hidden and logs no further failure hit.
 */
package com.ralrolia.period.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BannerFragmentTest extends AppTestBase {
    private View banner(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                .getChildFragmentManager().findFragmentById(R.id.banner_fragment).getView();
    }

    private int failures() {
        int count = 0;
        // Each hit's &ec and &el parameters are joined as category and label, and only an exact
        // match with the failure text is counted.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app()).getSentHits()) {
            count += (hit.get("&ec") + ": " + hit.get("&el")).equals("ad load failed: errorCode: 3") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void onlineBannerShowsThenHidesOnFailedLoadOfflineStaysHidden() {
        // "d" hashes to 100: sampled, so analytics records its hits.
        app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString("userId", "d").commit();
        store().setSettingsConfigured(true);
        // Building only up to start means the first check sees the banner before resume runs.
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(View.VISIBLE, banner(online.get()).getVisibility());
        online.resume();
        idle();
        assertEquals(View.GONE, banner(online.get()).getVisibility());
        assertEquals(1, failures());

        // With the active network info set to null, the next MainActivity starts with no
        // connection, and the failure count must stay at 1.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, banner(startMain()).getVisibility());
        assertEquals(1, failures());
    }
}
