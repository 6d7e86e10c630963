/*
 * Tests the calendar tab and CalendarDayModel. start launches the main screen and keeps the
 * CalendarMonthFragment held by the calendar fragment. grid, pos and cell locate a month page's
 * GridView, a date's index in its adapter and a freshly built cell view, and has checks which
 * drawables a cell's background was built from. tap and longPress act on the page of the month on
 * screen and then idle, and row and text read the day menu. The last test drives CalendarDayModel
 * directly on the store, and check compares a compact string for each day.
 */
package com.ralrolia.period.fragments.calendar;

import static java.util.Collections.singleton;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.ralrolia.period.*;
import com.ralrolia.period.fragments.NotesFragment;
import com.ralrolia.period.services.FeatureFlag;
import com.roomorama.caldroid.*;

import hirondelle.date4j.DateTime;

import java.util.*;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CalendarTest extends AppTestBase {
    private final LocalDate today = new LocalDate();
    private MainActivity main;
    private CalendarMonthFragment month;

    private void start() {
        main = startMain();
        for (Fragment f : fragmentIn(main, R.id.main_container).getChildFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment) {
                month = (CalendarMonthFragment) f.getChildFragmentManager().findFragmentById(R.id.calendar_container);
            }
        }
    }

    private static DateTime dt(LocalDate d) {
        // Midnight date4j DateTime, the type the caldroid adapter lists, so that indexOf can match
        // by equality.
        return new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), 0, 0, 0, 0);
    }

    /** A month's page. Taps go to the page on screen: the grid reads the position there. */
    private GridView grid(int monthOfYear) {
        for (DateGridFragment f : month.getFragments()) {
            // Index 10 lies in the grid's second week, which always belongs to the page's own
            // month, even when the first row starts with days of the month before.
            if (f.getGridAdapter().getDatetimeList().get(10).getMonth() == monthOfYear) {
                return f.getGridView();
            }
        }
        return null;
    }

    private static int pos(GridView g, LocalDate d) {
        return ((CaldroidGridAdapter) g.getAdapter()).getDatetimeList().indexOf(dt(d));
    }

    private static View cell(GridView g, LocalDate d) {
        // A null convertView makes the adapter build a new cell, so its background reflects the
        // current state.
        return g.getAdapter().getView(pos(g, d), null, g);
    }

    /** Whether a layer of the cell comes from the resource id; the drawn cycle-day badge: -1. */
    private boolean has(LocalDate d, int id) {
        // The background must be a LayerDrawable; the loop returns on the first layer whose source
        // resource id matches.
        LayerDrawable bg = (LayerDrawable) cell(grid(d.getMonthOfYear()), d).getBackground();
        for (int i = 0; i < bg.getNumberOfLayers(); i++) {
            if (shadowOf(bg.getDrawable(i)).getCreatedFromResId() == id) {
                return true;
            }
        }
        return false;
    }

    private void tap(LocalDate d) {
        // The page is chosen by the month on screen, not by d, because the grid reads the tapped
        // position on that page.
        GridView g = grid(month.getMonth());
        g.performItemClick(cell(g, d), pos(g, d), 0);
        idle();
    }

    private Dialog longPress(LocalDate d) {
        GridView g = grid(month.getMonth());
        // Calls the long-click listener directly with a fresh cell and its position, then returns
        // the dialog it opened.
        g.getOnItemLongClickListener().onItemLongClick(g, cell(g, d), pos(g, d), 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(Dialog menu, int i) {
        ListView list = menu.findViewById(R.id.calendar_menu_list);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarTabMarksDaysTogglesOnTapAndMovesWithMonth() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("sv")); // not supported: the month title is formatted here
        try {
            store().setSettingsConfigured(true);
            store().setFirstDayOfWeek("MONDAY");
            store().setFeatureEnabled(FeatureFlag.CYCLE_DAY, true);
            start();
            assertEquals(Calendar.MONDAY, month.getArguments().getInt("startDayOfWeek"));
            TextView status = main.findViewById(R.id.action_bar_fragment);
            assertEquals("Tap the days of your period", status.getText().toString());
            // Before any tap, today has the red border and tomorrow has no drawn cycle-day badge.
            assertTrue(has(today, R.drawable.calendar_cell_red_border));
            assertFalse(has(today.plusDays(1), -1));

            // Tapping today stores it as the only period day and sets the status to day 1.
            // Tomorrow then gets the badge, today + 28 is marked projected, and days +10 and +13
            // are marked fertile and ovulation.
            tap(today);
            assertEquals(singleton(today), store().getPeriods());
            assertEquals("Period day 1", status.getText().toString());
            assertTrue(has(today, R.drawable.ic_done_primary_color));
            assertTrue(has(today.plusDays(1), -1));
            assertTrue(has(today.plusDays(28), R.color.calendar_day_projected));
            assertTrue(has(today.plusDays(10), R.drawable.calendar_cell_fertile));
            assertTrue(has(today.plusDays(13), R.drawable.calendar_cell_ovulation));
            // A second tap on the same day removes it and its done mark.
            tap(today);
            assertTrue(store().getPeriods().isEmpty());
            assertFalse(has(today, R.drawable.ic_done_primary_color));

            month.nextMonth();
            idle();
            // next is the first day of the following month. The title is that month as "MMMM yyyy"
            // in upper case, and the page's limits run from one month before it to two months
            // after.
            LocalDate next = today.plusMonths(1).withDayOfMonth(1);
            assertEquals(next.toString("MMMM yyyy").toUpperCase(), month.getMonthTitleTextView().getText().toString());
            CaldroidGridAdapter page = (CaldroidGridAdapter) grid(month.getMonth()).getAdapter();
            assertEquals(dt(next.minusMonths(1)) + " " + dt(next.plusMonths(2)), page.getMinDateTime() + " " + page.getMaxDateTime());
            // After the move, tapping the day after today + 1 month leaves the store empty; only
            // today + 1 month itself is stored.
            tap(today.plusMonths(1).plusDays(1));
            assertTrue(store().getPeriods().isEmpty());
            tap(today.plusMonths(1));
            assertEquals(singleton(today.plusMonths(1)), store().getPeriods());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void legendHelpAndDayMenuHideWhatFeaturesTurnOff() {
        store().setSettingsConfigured(true);
        store().setFeatureEnabled(FeatureFlag.INTIMACY, false);
        store().setFeatureEnabled(FeatureFlag.FERTILITY, false);
        start();
        View view = month.getParentFragment().getView();
        // With intimacy and fertility off, all three legends are GONE, and so is the intimacy line
        // in the help dialog.
        for (int legend : new int[] {R.id.intimacy_legend, R.id.fertilily_legend, R.id.ovulation_legend}) {
            assertEquals(View.GONE, view.findViewById(legend).getVisibility());
        }
        click(view, R.id.help_button);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.calendar_help_intimacy).getVisibility());

        // No cycle day: the plain date.
        Dialog menu = longPress(today);
        assertEquals(View.GONE, menu.findViewById(R.id.detailed_date).getVisibility());
        assertEquals(today.toString("dd MMM yyyy"), text(menu, R.id.simple_date));
        // Row 2 yields no menu_item_text while intimacy is off.
        assertNull(row(menu, 2).findViewById(R.id.menu_item_text));
    }

    @Test
    public void dayMenuTogglesPeriodOpensNoteAndTogglesIntimacy() {
        // Two period days just before today make today day 3 of the cycle. Row 0 adds today as a
        // period day and closes the menu.
        store().setPeriods(new TreeSet<>(Arrays.asList(today.minusDays(2), today.minusDays(1))));
        start();
        Dialog menu = longPress(today);
        assertEquals(today.toString("dd MMM yyyy"), text(menu, R.id.date));
        assertEquals("Day 3 of cycle", text(menu, R.id.cycle_day));
        assertEquals("Low chance of pregnancy", text(menu, R.id.pregnancy_chance));
        row(menu, 0).performClick();
        assertTrue(store().getPeriods().contains(today));
        assertFalse(menu.isShowing());

        menu = longPress(today);
        assertEquals("Period. Day 3 of cycle", text(menu, R.id.cycle_day));
        // Row 2 toggles intimacy for the day, on and then off again, and the cell shows the
        // intimacy layer while it is on.
        row(menu, 2).performClick();
        assertEquals(singleton(today), store().getIntimacies());
        assertTrue(has(today, R.drawable.calendar_cell_intimacy));
        row(longPress(today), 2).performClick();
        assertTrue(store().getIntimacies().isEmpty());

        // Row 1 opens the notes editor on the pressed day.
        row(longPress(today), 1).performClick();
        idle();
        assertEquals(today, ((NotesFragment) fragmentIn(main, R.id.full_screen_container)).getSelectedDate());
    }

    /** "month/day flags": period, projected, fertile, ovulation, note, intimacy, cycle day (2020). */
    private static void check(CalendarDayModel model, String... expected) {
        for (String e : expected) {
            // The entry is split on "/" or a space into month and day, and the same string is
            // rebuilt from the DayInfo flags, or "null" when the day has no entry. A failure
            // therefore shows the whole expected and actual line.
            String[] md = e.split("[/ ]");
            CalendarDayModel.DayInfo info = model.getDays().get(new LocalDate(2020, Integer.parseInt(md[0]), Integer.parseInt(md[1])));
            assertEquals(e, md[0] + "/" + md[1] + " " + (info == null ? null : (info.getPeriod() ? "P" : "")
                    + (info.getProjected() ? "p" : "") + (info.getFertile() ? "f" : "") + (info.getOvulation() ? "o" : "")
                    + (info.getNote() ? "n" : "") + (info.getIntimacy() ? "i" : "") + (info.getCycleDay() == null ? "" : info.getCycleDay())));
        }
    }

    @Test
    public void rebuildDaysFlagsTheWindowAroundTheVisibleMonth() {
        TreeSet<LocalDate> periods = new TreeSet<>();
        // A single run of period days, 1 to 14 March 2020, so 1 March is cycle day 1.
        for (int i = 1; i <= 14; i++) {
            periods.add(new LocalDate(2020, 3, i));
        }
        store().setPeriods(periods);
        store().setNotes(new TreeMap<>(Collections.singletonMap(new LocalDate(2020, 1, 1), "outside")));
        store().setIntimacies(new TreeSet<>(singleton(new LocalDate(2020, 3, 20))));
        store().setFeatureEnabled(FeatureFlag.CYCLE_DAY, true);
        CalendarDayModel model = new CalendarDayModel(store());
        model.setVisibleMonth(new LocalDate(2020, 3, 15));
        // For a visible month of March the range is 1 February to 1 May, which is one month before
        // and two months after the month's first day.
        assertEquals("2020-02-01 2020-05-01", model.getRangeStart() + " " + model.getRangeEnd());
        model.rebuildDays();
        // The first window (Mar 9-15) is left out: its ovulation day is a period day.
        check(model, "1/1 n", "2/1 ", "3/14 P14", "3/15 15", "3/20 i20", "4/10 f41", "4/11 fo42", "4/29 p60", "4/30 61", "5/1 null");
        // The model holds an entry for the current date, flagged as today.
        assertTrue(model.getDays().get(today).getToday());
        store().setFeatureEnabled(FeatureFlag.INTIMACY, false);
        store().setFeatureEnabled(FeatureFlag.FERTILITY, false);
        model.rebuildDays();
        // With both features off, the fertile, ovulation and intimacy flags go, but the cycle day
        // numbers stay.
        check(model, "3/20 20", "4/11 42");
        // From a later month, predictions go on from the cycle current at the window's start.
        model.setVisibleMonth(new LocalDate(2020, 6, 15));
        model.rebuildDays();
        // For June the range runs from 1 May to 1 August. 23 May is cycle day 84 (1 May is day
        // 62). From 24 May the projected days carry on, and 19 July is projected with no cycle
        // number.
        check(model, "5/23 84", "5/24 p85", "7/19 p", "8/1 null");
    }
}
