/*
 * Tests the rate-app prompt on the main screen. It checks when the prompt appears, what it stores
 * about each showing, and where each answer leads: the market page, the feedback dialog, or a
 * toast when no market app can open. The @Before step fixes the stored user id and marks settings
 * as configured, so each test lands on the main pager. pager() launches the activity and keeps the
 * activity and the main fragment for later lookups. dialog, message and press act on the latest
 * dialog, so each applies to whatever the previous step opened. promptRules calls promptIfEligible
 * directly and reads the stored show count to test each gate.
 */
package com.ralrolia.period.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.calendar.CalendarMonthFragment;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.views.FeedbackDialog;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RateAppFragmentTest extends AppTestBase {
    /**
     * The stored last-prompt dates are set relative to this date, fixed when the test object is
     * built.
     */
    private final LocalDate today = new LocalDate();
    private MainActivity main;
    private Fragment mainFragment;

    @Before
    public void configured() {
        // "a" hashes to 97: not sampled, so analytics runs dry except for silent events.
        app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString("userId", "a").commit();
        store().setSettingsConfigured(true);
    }

    private ViewPager pager() {
        main = startMain();
        mainFragment = fragmentIn(main, R.id.main_container);
        return mainFragment.getView().findViewById(R.id.viewpager);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void leavingStatisticsPromptsAndFiveStarsOpensMarket() {
        // With the last prompt 30 days back, selecting page 2 shows nothing; only leaving it for
        // page 0 brings up the question.
        store().setLastRateAppDialogDate(today.minusDays(30));
        ViewPager pager = pager();
        pager.setCurrentItem(2);
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        pager.setCurrentItem(0);
        idle();
        assertEquals("Do you enjoy Period Tracker?", message());
        // Showing the prompt raises the stored count to 1 and records today as the last prompt
        // date.
        assertEquals(1, store().getRateAppDialogShownTimes());
        assertEquals(today, store().getLastRateAppDialogDate());
        // Yes to the first question leads to the rate request. Yes there starts a market intent
        // for the app's package and marks the user as rated.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please rate the app", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.ralrolia.period",
                shadowOf(main).getNextStartedActivity().getData().toString());
        assertTrue(store().isUserRatedApp());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves the market intent. The fragment turns that into the toast checked
        // below.
        shadowOf(app()).checkActivities(true);
        // showRateRequest opens the rate request directly, without the first question.
        RateAppFragment.showRateRequest(main, AnalyticsTracker.getInstance(main), "settings");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unable to find market app. Try Later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthChangePromptsAndNotReallySendsFeedback() {
        store().setLastRateAppDialogDate(today.minusDays(40));
        pager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 gives the calendar page. Pressing its right arrow changes the month, which
        // triggers the prompt.
        Fragment calendar = mainFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        ((CalendarMonthFragment) calendar.getChildFragmentManager().findFragmentById(R.id.calendar_container))
                .getRightArrowButton().performClick();
        idle();
        assertEquals("Do you enjoy Period Tracker?", message());
        // No to the first question also marks the user as rated, then asks about feedback; yes
        // opens the feedback form.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(store().isUserRatedApp());
        assertEquals("Would you like to give us feedback?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.send_feedback_text)).setText("More colours");
        ((EditText) dialog().findViewById(R.id.email)).setText("me@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app()).getSentHits();
        assertEquals(1, hits.size()); // the rest ran dry
        assertTrue(GoogleAnalytics.getInstance(app()).isDryRun());
        Map<String, String> hit = hits.get(0);
        // The single hit's event category and label, joined, show that the label carries both the
        // text and the email.
        assertEquals("rate_app_send_feedback: More colours Email me@example.org", hit.get("&ec") + ": " + hit.get("&el"));
        // Sending from a new feedback dialog with nothing typed adds no hit, so the count stays at
        // 1.
        new FeedbackDialog(main).show("empty");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, hits.size());
    }

    /**
     * Returns the stored show count after one eligibility check, so a rise of one means the prompt
     * was shown.
     */
    private int shownAfterPrompt(RateAppFragment rate) {
        rate.promptIfEligible("t");
        return store().getRateAppDialogShownTimes();
    }

    @Test
    public void promptRules() {
        pager();
        RateAppFragment rate = (RateAppFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RateAppFragment.TAG);
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // The install age is a boundary: at 29 days the prompt is held back, and at 30 days it
        // shows.
        info.firstInstallTime = today.minusDays(29).toDate().getTime();
        assertEquals(0, shownAfterPrompt(rate));
        info.firstInstallTime = today.minusDays(30).toDate().getTime();
        assertEquals(1, shownAfterPrompt(rate));
        assertEquals(1, shownAfterPrompt(rate)); // last prompt today

        // Even with the last prompt 30 days back, a user marked as rated is not prompted.
        store().setLastRateAppDialogDate(today.minusDays(30));
        store().setUserRatedApp(true);
        assertEquals(1, shownAfterPrompt(rate));
        store().setUserRatedApp(false);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the no-network check, which also
        // blocks the prompt.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(1, shownAfterPrompt(rate));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With two showings stored, the prompt still appears and the count becomes 3. With three
        // stored, a 30-day gap no longer brings it back.
        store().setRateAppDialogShownTimes(2);
        assertEquals(3, shownAfterPrompt(rate));
        store().setLastRateAppDialogDate(today.minusDays(30));
        assertEquals(3, shownAfterPrompt(rate));
    }
}
