package com.ralrolia.period;

import static com.ralrolia.period.views.HistoryViewTest.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrolia.period.PeriodCalculator.DateRange;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;

public class PeriodRangesTest extends AppTestBase {
    static String text(List<DateRange<LocalDate, LocalDate>> ranges) {
        List<String> out = new ArrayList<>();
        for (DateRange<LocalDate, LocalDate> r : ranges) {
            out.add(r.getStart() + "/" + r.getEnd());
        }
        return out.toString();
    }

    @Test
    public void rangesComeNewestFirstUpToTheLimit() {
        TreeSet<LocalDate> periods = days("2024-01-01/01-05", "2024-01-29/02-03", "2024-02-27");
        assertEquals("[2024-02-27/2024-02-27, 2024-01-29/2024-02-03, 2024-01-01/2024-01-05]",
                text(PeriodCalculator.getPeriodRanges(periods, null)));
        assertEquals("[2024-02-27/2024-02-27, 2024-01-29/2024-02-03]", text(PeriodCalculator.getPeriodRanges(periods, 2)));
        assertEquals(12, periods.size());
        assertEquals("[]", text(PeriodCalculator.getPeriodRanges(new TreeSet<LocalDate>(), 9)));
    }

    @Test
    public void cycleAndPeriodLengthsOfARange() {
        store().setPeriods(days("2024-01-01/01-05", "2024-01-29/02-03", "2024-02-27"));
        List<DateRange<LocalDate, LocalDate>> ranges = PeriodCalculator.getPeriodRanges(store().getPeriods(), 9);
        assertEquals(Integer.valueOf(28), PeriodCalculator.daysToNextPeriodStart(ranges.get(2), store()));
        assertEquals(Integer.valueOf(29), PeriodCalculator.daysToNextPeriodStart(ranges.get(1), store()));
        assertNull(PeriodCalculator.daysToNextPeriodStart(ranges.get(0), store()));
        assertEquals(5, PeriodCalculator.periodLength(ranges.get(2)));
        assertEquals(6, PeriodCalculator.periodLength(ranges.get(1)));
        assertEquals(1, PeriodCalculator.periodLength(ranges.get(0)));
    }
}
