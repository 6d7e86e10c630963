package com.ralrolia.period;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AppUtilsWeekStartTest extends AppTestBase {
    @Test
    public void weekDayNamesAndCalendarDaysMapBothWays() {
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
        store().setFirstDayOfWeek("");
        assertEquals(Calendar.SUNDAY, AppUtils.getFirstDayOfWeek(app()));
        assertEquals("SUNDAY", store().getFirstDayOfWeek());
        store().setFirstDayOfWeek("MONDAY");
        assertEquals(Calendar.MONDAY, AppUtils.getFirstDayOfWeek(app()));
    }
}
