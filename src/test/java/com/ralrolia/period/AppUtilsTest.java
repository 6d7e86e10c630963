/*
 * Tests AppUtils helpers. These cover case-insensitive highlighting, the earlier or later of two
 * dates, Date to local date, dp to pixels, and the mapping between week-day names and Calendar
 * constants. An unset first day of the week is taken from the locale and then stored.
 */
package com.ralrolia.period;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.LocalDate;
import org.junit.Test;

public class AppUtilsTest extends AppTestBase {
    @Test
    public void helpers() {
        // The query "aB" matches both "Ab" and "ab", and each match is wrapped in its own font tag
        // with its case kept. An empty query returns the text unchanged.
        assertEquals("<font color=\"red\">Ab</font><font color=\"red\">ab</font> x",
                AppUtils.highlightMatches("Abab x", "aB", "red"));
        assertEquals("Abab", AppUtils.highlightMatches("Abab", "", "red"));
        LocalDate a = new LocalDate(2017, 3, 5);
        LocalDate b = a.plusDays(1);
        assertEquals(a, AppUtils.minDate(b, a));
        assertEquals(b, AppUtils.maxDate(a, b));
        assertEquals(b, AppUtils.maxDate(b, a));
        // GregorianCalendar months start at 0, so 2 is March, and 23:59 on 5 March still yields 5
        // March, which shows the time of day is dropped.
        assertEquals(a, AppUtils.toLocalDate(new GregorianCalendar(2017, 2, 5, 23, 59).getTime()));
        assertEquals(16 * app().getResources().getDisplayMetrics().density, AppUtils.dpToPixels(16, app().getResources()), 0.01f);
    }

    @Test
    public void weekDayNamesAndCalendarDaysMapBothWays() {
        // Expected name for day numbers 0 to 7: 0 and 7 give SATURDAY, 2 gives MONDAY, and 1 and 3
        // to 6 give SUNDAY. Parsing below ignores case.
        String[] names = {"SATURDAY", "SUNDAY", "MONDAY", "SUNDAY", "SUNDAY", "SUNDAY", "SUNDAY", "SATURDAY"};
        for (int day = 0; day <= 7; day++) {
            assertEquals(names[day], AppUtils.weekDayName(day));
        }
        assertEquals(Calendar.SATURDAY, AppUtils.parseFirstDayOfWeek("Saturday"));
        assertEquals(Calendar.SUNDAY, AppUtils.parseFirstDayOfWeek("SUNDAY"));
        assertEquals(Calendar.MONDAY, AppUtils.parseFirstDayOfWeek("monday"));
    }

    @Test
    public void unsetFirstDayFollowsLocaleAndIsStored() {
        // An empty stored value counts as unset. The result then comes from the test locale, which
        // gives Sunday, and is written back to the store as "SUNDAY".
        store().setFirstDayOfWeek("");
        assertEquals(Calendar.SUNDAY, AppUtils.getFirstDayOfWeek(app()));
        assertEquals("SUNDAY", store().getFirstDayOfWeek());
        store().setFirstDayOfWeek("MONDAY");
        assertEquals(Calendar.MONDAY, AppUtils.getFirstDayOfWeek(app()));
    }
}
