/*
 * Unit-tests StatisticsCalculator's averaging helpers directly, with no UI. It covers average
 * period and cycle lengths over date ranges, how they round, and when they return null. It also
 * covers intimacy counts and monthly averages over a window of months ending at a given day.
 */
package com.ralrolia.period.fragments.statistics;

import static com.ralrolia.period.views.HistoryViewTest.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.PeriodCalculator.DateRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;

public class StatisticsCalculatorTest extends AppTestBase {
    /**
     * Both dates are ISO yyyy-MM-dd strings as parsed by LocalDate.parse.
     */
    static DateRange<LocalDate, LocalDate> range(String start, String end) {
        return new DateRange<>(LocalDate.parse(start), LocalDate.parse(end));
    }

    @Test
    public void averagesRoundAndNeedEnoughRanges() {
        List<DateRange<LocalDate, LocalDate>> none = new ArrayList<>();
        assertNull(StatisticsCalculator.averagePeriodLength(none));
        assertNull(StatisticsCalculator.averageCycleLength(none));
        // A single range has no gap between two starts, so the cycle average needs at least two
        // ranges and is otherwise null.
        assertNull(StatisticsCalculator.averageCycleLength(Arrays.asList(range("2024-01-01", "2024-01-05"))));
        assertEquals("-", StatisticsCalculator.formatAverage(null));

        // Newest first, as getPeriodRanges gives them: cycles 28 and 29, periods 5, 6 and 4.
        List<DateRange<LocalDate, LocalDate>> ranges = new ArrayList<>(Arrays.asList(
                range("2024-02-27", "2024-03-01"), range("2024-01-29", "2024-02-03"), range("2024-01-01", "2024-01-05")));
        // The cycles average to 28.5 and come out as 29, so a half rounds up; period lengths count
        // both end days, so Feb 27 to Mar 1 in 2024 is 4.
        assertEquals(Integer.valueOf(29), StatisticsCalculator.averageCycleLength(ranges));
        assertEquals(Integer.valueOf(5), StatisticsCalculator.averagePeriodLength(ranges));
        assertEquals("\u2248 29", StatisticsCalculator.formatAverage(29));
    }

    @Test
    public void intimaciesAreCountedInTheMonthWindow() {
        LocalDate end = new LocalDate(2024, 5, 15);
        // With no intimacies stored the monthly average is 0, not null.
        assertEquals(Integer.valueOf(0), StatisticsCalculator.averageIntimacyPerMonth(store(), end, 3));

        // The three-month window ending in May starts on March 1.
        store().setIntimacies(days("2024-02-29", "2024-03-01", "2024-03-20", "2024-04-10/04-12", "2024-05-15", "2024-05-16"));
        // Reading 04-10/04-12 as three days, the count of 6 runs from March 1 up to the end day
        // May 15, leaving out Feb 29 and May 16.
        assertEquals(6, StatisticsCalculator.intimacyCountSince(store(), end, 3));
        // Seven in March to May over three months.
        assertEquals(Integer.valueOf(2), StatisticsCalculator.averageIntimacyPerMonth(store(), end, 3));
        // Five in April and May: the months of the window after the last one do not count.
        assertEquals(Integer.valueOf(3), StatisticsCalculator.averageIntimacyPerMonth(store(), new LocalDate(2024, 7, 1), 4));
    }
}
