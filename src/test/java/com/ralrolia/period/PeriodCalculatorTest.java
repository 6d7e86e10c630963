package com.ralrolia.period;

import static com.ralrolia.period.PeriodCalculator.*;
import static com.ralrolia.period.PeriodCalculator.PeriodPhase.*;
import static org.junit.Assert.*;

import com.ralrolia.period.services.SettingsStore;

import java.util.*;

import org.joda.time.LocalDate;
import org.junit.Test;

public class PeriodCalculatorTest extends AppTestBase {
    private static LocalDate d(int month, int day) {
        return new LocalDate(2020, month, day);
    }

    @Test
    public void phaseAndCycleDayOfADate() {
        SettingsStore store = store();
        store.setPeriods(new TreeSet<>(Arrays.asList(d(3, 1), d(3, 2), d(3, 3))));
        PeriodPhase[] phases = {HAPPY_DAY, PERIOD, HAPPY_DAY, FERTILE, OVULATION, FERTILE, HAPPY_DAY, HAPPY_DAY};
        LocalDate[] days = {d(2, 20), d(3, 2), d(3, 8), d(3, 9), d(3, 14), d(3, 15), d(3, 16), d(4, 11)};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i].toString(), phases[i], getPhase(store, days[i]));
        }
        assertNull(getCycleDay(store, d(2, 29)));
        assertEquals(Integer.valueOf(99), getCycleDay(store, d(6, 7)));
        assertNull(getCycleDay(store, d(6, 8)));
        // Cycle 21, period 7: the window opens on cycle day 3, so ovulation falls on day 8.
        store.setCycleLength(21);
        store.setMenstruationLength(7);
        assertEquals(OVULATION, getPhase(store, d(3, 8)));
        LocalDate today = new LocalDate();
        store.setPeriods(new TreeSet<>(Collections.singleton(today)));
        assertEquals(Integer.valueOf(21), getCycleDay(store, today.plusDays(20)));
        assertNull(getCycleDay(store, today.plusDays(21)));
    }
}
