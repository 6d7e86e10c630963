/*
 * Tests PeriodCalculator. It checks the phase and cycle day of a date from the stored periods with
 * default lengths, then with set cycle and period lengths. It also checks the grouping of stored
 * days into newest-first ranges, with each range's length and the days to the next range's start.
 * Period sets come from HistoryViewTest.days, which expands each start/end string into every day
 * between, both ends included.
 */
package com.ralrolia.period;

import static com.ralrolia.period.PeriodCalculator.*;
import static com.ralrolia.period.views.HistoryViewTest.days;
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
        // With a single period of 1 to 3 March 2020, the fertile days 9 and 15 March bracket
        // ovulation on 14 March. The 8th and 16th, a day before the period and a day in April are
        // plain days.
        PeriodPhase[] phases = {HAPPY_DAY, PERIOD, HAPPY_DAY, FERTILE, OVULATION, FERTILE, HAPPY_DAY, HAPPY_DAY};
        LocalDate[] days = {d(2, 20), d(3, 2), d(3, 8), d(3, 9), d(3, 14), d(3, 15), d(3, 16), d(4, 11)};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i].toString(), phases[i], getPhase(store, days[i]));
        }
        // 29 February comes before the first stored day, so it has no cycle day. 7 June is day 99
        // counting 1 March as day 1, from 31 + 30 + 31 March-to-May days plus 7 less 1. The next
        // day returns null.
        assertNull(getCycleDay(store, d(2, 29)));
        assertEquals(Integer.valueOf(99), getCycleDay(store, d(6, 7)));
        assertNull(getCycleDay(store, d(6, 8)));
        // Cycle 21, period 7: the window opens on cycle day 3, so ovulation falls on day 8.
        store.setCycleLength(21);
        store.setMenstruationLength(7);
        assertEquals(OVULATION, getPhase(store, d(3, 8)));
        LocalDate today = new LocalDate();
        store.setPeriods(new TreeSet<>(Collections.singleton(today)));
        // With cycle length 21, the day 20 days after the start is cycle day 21, and the day after
        // that returns null.
        assertEquals(Integer.valueOf(21), getCycleDay(store, today.plusDays(20)));
        assertNull(getCycleDay(store, today.plusDays(21)));
    }

    static String text(List<DateRange<LocalDate, LocalDate>> ranges) {
        List<String> out = new ArrayList<>();
        for (DateRange<LocalDate, LocalDate> r : ranges) {
            out.add(r.getStart() + "/" + r.getEnd());
        }
        return out.toString();
    }

    @Test
    public void rangesComeNewestFirstUpToTheLimit() {
        // The three strings expand to 5, 6 and 1 days, 12 in all. A null limit keeps every range,
        // and a limit of 2 keeps the two newest.
        TreeSet<LocalDate> periods = days("2024-01-01/01-05", "2024-01-29/02-03", "2024-02-27");
        assertEquals("[2024-02-27/2024-02-27, 2024-01-29/2024-02-03, 2024-01-01/2024-01-05]",
                text(getPeriodRanges(periods, null)));
        assertEquals("[2024-02-27/2024-02-27, 2024-01-29/2024-02-03]", text(getPeriodRanges(periods, 2)));
        // Building the ranges leaves the input set at its full size.
        assertEquals(12, periods.size());
        assertEquals("[]", text(getPeriodRanges(new TreeSet<LocalDate>(), 9)));
    }

    @Test
    public void cycleAndPeriodLengthsOfARange() {
        store().setPeriods(days("2024-01-01/01-05", "2024-01-29/02-03", "2024-02-27"));
        List<DateRange<LocalDate, LocalDate>> ranges = getPeriodRanges(store().getPeriods(), 9);
        // Ranges come newest first, so index 2 is the January period: 1 to 29 January is 28 days,
        // and 29 January to 27 February is 29 days. The newest range has no later start and
        // returns null.
        assertEquals(Integer.valueOf(28), daysToNextPeriodStart(ranges.get(2), store()));
        assertEquals(Integer.valueOf(29), daysToNextPeriodStart(ranges.get(1), store()));
        assertNull(daysToNextPeriodStart(ranges.get(0), store()));
        // Lengths count both ends, so 1 to 5 January gives 5 and 29 January to 3 February gives 6.
        assertEquals(5, periodLength(ranges.get(2)));
        assertEquals(6, periodLength(ranges.get(1)));
        assertEquals(1, periodLength(ranges.get(0)));
    }
}
