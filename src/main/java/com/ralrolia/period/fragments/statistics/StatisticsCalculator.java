/*
 * Computes the averages and counts shown by the statistics charts, from period ranges or from the
 * intimacy dates in SettingsStore. Averages come back rounded to whole days or counts, or null
 * when there is too little data. formatAverage turns them into display text.
 */
package com.ralrolia.period.fragments.statistics;

import java.util.List;
import java.util.SortedSet;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;

import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.services.SettingsStore;

public class StatisticsCalculator {
    /**
     * Both ends of each range are counted, so ranges of 5 and 6 days give 11 / 2 = 5.5, rounded to
     * 6; an empty list gives null.
     */
    public static Integer averagePeriodLength(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> data) {
        return data.isEmpty()
                ? null
                : Math.round(1f * sumPeriodDaysInRanges(data) / data.size());

    }

    /**
     * n ranges give n - 1 gaps between starts; starts on days 0, 28 and 58 give 58 / 2 = 29.
     */
    public static Integer averageCycleLength(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> data) {
        return data.size() <= 1
                ? null
                : Math.round(1f * sumCycleDaysInRanges(data) / (data.size() - 1));
    }

    public static Integer averageIntimacyPerMonth(SettingsStore settings, LocalDate end, int months) {
        SortedSet<LocalDate> intimacies = settings.getIntimacies();
        SortedSet<LocalDate> windowIntimacies = intimacies.subSet(end.dayOfMonth().withMinimumValue().minusMonths(months - 1), end.dayOfMonth().withMaximumValue().plusDays(1));

        if (windowIntimacies.isEmpty()) {
            return 0;
        }

        // Divides by the months spanned from the first to the last date found, not by months; six
        // dates from March to May give 3 months and an average of 2.
        int monthsBetween = Months.monthsBetween(windowIntimacies.first().dayOfMonth().withMinimumValue(), windowIntimacies.last().dayOfMonth().withMaximumValue()).getMonths() + 1;
        return Math.round(1F * windowIntimacies.size() / monthsBetween);
    }

    public static int intimacyCountSince(SettingsStore settings, LocalDate end, int months) {
        SortedSet<LocalDate> intimacies = settings.getIntimacies();

        // The end date itself is counted, because the exclusive bound is the day after it.
        return intimacies.subSet(end.dayOfMonth().withMinimumValue().minusMonths(months - 1), end.plusDays(1)).size();
    }

    public static String formatAverage(Number value) {
        // Null becomes "-", and any other value gets an approximately-equal sign in front.
        return value == null ? "-" : "\u2248 "+ value.toString();
    }

    private static int sumPeriodDaysInRanges(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> data) {
        int sumDays = 0;
        PeriodCalculator.sortRanges(data);
        for (PeriodCalculator.DateRange<LocalDate, LocalDate> range : data) {
            sumDays += Days.daysBetween(range.getStart(), range.getEnd()).getDays() + 1;
        }
        return sumDays;
    }

    private static int sumCycleDaysInRanges(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> data) {
        int sumDays = 0;
        PeriodCalculator.sortRanges(data);
        for (int i = 0; i < data.size() - 1; i++) {
            PeriodCalculator.DateRange<LocalDate, LocalDate> first = data.get(i);
            PeriodCalculator.DateRange<LocalDate, LocalDate> second = data.get(i + 1);
            sumDays += Days.daysBetween(first.getStart(), second.getStart()).getDays();
        }
        return sumDays;
    }
}
