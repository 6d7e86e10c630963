/*
 * Tests the settings tab: the order of its rows, the dialogs they open and what the toggles in
 * those dialogs store. openSettings selects tab 3 on a configured main screen and returns the
 * SettingsFragment view. list, tap and label read rows and open their dialogs, and mainChild finds
 * a direct child fragment of the main fragment by type. The first-day test starts a fresh activity
 * for each stored day, so the calendar and the spinner read the newly stored value.
 */
package com.ralrolia.period.fragments.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.services.FeatureFlag;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestBase {
    /** Starts the configured app and opens the settings tab as a user does; returns the settings view. */
    public static View openSettings(MainActivity main) {
        View mainView = fragmentIn(main, R.id.main_container).getView();
        ((TabLayout) mainView.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        return mainChild(main, SettingsFragment.class).getView();
    }

    public static ViewGroup list(View settings, int id) {
        return (ViewGroup) settings.findViewById(id);
    }

    private static Dialog tap(View row) {
        row.performClick();
        idle();
        // Returns the latest dialog, which is the row's dialog only if the click opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void settingsRowsOpenTheirDialogsAndStore() {
        store().setSettingsConfigured(true);
        View settings = openSettings(startMain());
        ViewGroup rows = list(settings, R.id.settings_settings_list);
        String[] titles = {"PIN", "Features", "Notifications", "Backup & restore", "First day of week"};
        // The row titles are offset by one: child i + 1 holds titles[i], so the row for "Features"
        // is child 2.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], label(rows.getChildAt(i + 1)));
        }

        Dialog features = tap(rows.getChildAt(2));
        ViewGroup flags = features.findViewById(R.id.features_list);
        assertEquals("Fertility and ovulation", label(flags.getChildAt(0)));
        // One click on each of the first three flag rows, the first through its notification view
        // and the second through its switch, ends with fertility and intimacy off and cycle day
        // on.
        flags.getChildAt(0).findViewById(R.id.notification).performClick();
        flags.getChildAt(1).findViewById(R.id.switch_element).performClick();
        flags.getChildAt(2).findViewById(R.id.notification).performClick();
        assertFalse(store().isFeatureEnabled(FeatureFlag.FERTILITY));
        assertFalse(store().isFeatureEnabled(FeatureFlag.INTIMACY));
        assertTrue(store().isFeatureEnabled(FeatureFlag.CYCLE_DAY));

        assertNotNull(tap(rows.getChildAt(3)).findViewById(R.id.notification_list));
        assertNotNull(tap(rows.getChildAt(4)).findViewById(R.id.backup));

        // Spinner position 2 stores "MONDAY", matching the SATURDAY, SUNDAY, MONDAY order checked
        // in the first-day test.
        Spinner firstDay = rows.getChildAt(5).findViewById(R.id.spinner);
        firstDay.setSelection(2);
        idle();
        assertEquals("MONDAY", store().getFirstDayOfWeek());

        // In the support list, child 1 opens the feedback form and child 2 opens the rate request.
        ViewGroup support = list(settings, R.id.settings_feedback_list);
        assertNotNull(tap(support.getChildAt(1)).findViewById(R.id.send_feedback_text));
        TextView rate = tap(support.getChildAt(2)).findViewById(android.R.id.message);
        assertEquals("Please rate the app", rate.getText().toString());
    }

    @Test
    public void notificationsDialogListsFertilityRowsOnlyWhileFertilityOn() {
        store().setSettingsConfigured(true);
        View settings = openSettings(startMain());
        View row = list(settings, R.id.settings_settings_list).getChildAt(3);

        ViewGroup switches = tap(row).findViewById(R.id.notification_list);
        assertEquals(4, switches.getChildCount());
        // The values before the clicks are recorded, so the check does not depend on the defaults:
        // one click on each of the four switches must flip its stored flag.
        boolean[] before = {store().isPeriodNotificationEnabled(), store().isPeriodDelayNotificationEnabled(),
                store().isFertilityNotificationEnabled(), store().isOvulationNotificationEnabled()};
        for (int i = 0; i < 4; i++) {
            switches.getChildAt(i).findViewById(R.id.notification).performClick();
        }
        assertEquals(!before[0], store().isPeriodNotificationEnabled());
        assertEquals(!before[1], store().isPeriodDelayNotificationEnabled());
        assertEquals(!before[2], store().isFertilityNotificationEnabled());
        assertEquals(!before[3], store().isOvulationNotificationEnabled());

        // The dialog is rebuilt on the next tap. With fertility off it has only two rows, and the
        // second is "Period delay".
        store().setFeatureEnabled(FeatureFlag.FERTILITY, false);
        switches = tap(row).findViewById(R.id.notification_list);
        assertEquals(2, switches.getChildCount());
        assertEquals("Period delay", label(switches.getChildAt(1)));
    }

    @Test
    public void firstDayRowShowsStoredDayAndCalendarStartsThere() {
        store().setSettingsConfigured(true);
        String[] days = {"SATURDAY", "SUNDAY", "MONDAY"};
        int[] calendarDays = {Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};
        // days, calendarDays and the spinner position share the index i: stored "SUNDAY" means
        // Calendar.SUNDAY and spinner position 1.
        for (int i = 0; i < 3; i++) {
            store().setFirstDayOfWeek(days[i]);
            MainActivity main = startMain();
            Fragment calendar = mainChild(main, com.ralrolia.period.fragments.calendar.CalendarFragment.class);
            Fragment month = calendar.getChildFragmentManager().findFragmentById(R.id.calendar_container);
            assertEquals(calendarDays[i], month.getArguments().getInt("startDayOfWeek"));
            Spinner spinner = list(openSettings(main), R.id.settings_settings_list).getChildAt(5).findViewById(R.id.spinner);
            assertEquals(i, spinner.getSelectedItemPosition());
        }
    }

    static Fragment mainChild(MainActivity main, Class<?> type) {
        // Only direct children of the main fragment are searched. The AssertionError names the
        // type that was not found.
        for (Fragment f : fragmentIn(main, R.id.main_container).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
