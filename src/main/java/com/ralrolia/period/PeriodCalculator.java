/*
 * Treats recorded period days, a sorted set of dates from SettingsStore, as runs of consecutive
 * days, where each run is one period. Most methods find the start of the latest run by walking
 * backward over consecutive days. From that start they step forward by the stored cycle length to
 * predict periods and fertile windows, or to classify a single date into a phase. Cycle and
 * menstruation lengths are read from the store on every call.
 */
package com.ralrolia.period;

import com.ralrolia.period.services.SettingsStore;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.SortedSet;

public class PeriodCalculator {

    /**
     * Returns null when nothing is recorded, or when the latest run already spans at least a cycle
     * length. Otherwise it returns the days from today to the predicted start. For example, with
     * cycle 28 and a last run from the 1st to the 5th, the span is 4, the prediction is the 29th,
     * and the result goes negative once today is past it.
     */
    public static Integer daysUntilNextPeriod(SettingsStore store, LocalDate today) {
        SortedSet<LocalDate> periods = store.getPeriods();
        if (periods.isEmpty()) {
            return null;
        }
        LocalDate lastMenstruationDate = findFirstOfLastPeriod(periods);
        int daysBetween = Days.daysBetween(lastMenstruationDate, getLastDate(store)).getDays();
        if (daysBetween >= store.getCycleLength()) {
            return null;
        }
        return Days.daysBetween(today, predictNextStart(store)).getDays();
    }

    /**
     * Works from the newest day backward. Each pass takes the last day as the end, walks back to
     * the start of its run, then narrows the set to the days strictly before that start. For
     * example, {1,2,3,10,11} gives [10..11] and then [1..3]. The result is newest first, and a
     * null max returns every run.
     */
    public static List<DateRange<LocalDate, LocalDate>> getPeriodRanges(SortedSet<LocalDate> set,
                                                                        Integer max) {
        List<DateRange<LocalDate, LocalDate>> ranges = new ArrayList<DateRange<LocalDate, LocalDate>>();
        int counter = 0;
        while ((max == null || counter < max) && !set.isEmpty()) {
            LocalDate end = set.last();
            LocalDate start = findPeriodStartBefore(set, end);
            ranges.add(new DateRange<LocalDate, LocalDate>(start, end));
            set = set.headSet(start);
            counter++;
        }
        return ranges;
    }

    /**
     * Starts from the cycle containing rangeFrom and adds one cycle length, so the first
     * prediction belongs to the following cycle. A period starting on or before rangeTo is
     * included even if it ends after rangeTo.
     */
    public static List<DateRange<LocalDate, LocalDate>> getPredictedPeriods(SettingsStore settingsStore, LocalDate rangeFrom, LocalDate rangeTo) {
        List<DateRange<LocalDate, LocalDate>> result = new ArrayList<DateRange<LocalDate, LocalDate>>();
        if (settingsStore.getPeriods().isEmpty()) {
            return result;
        }
        LocalDate start = findCycleStart(settingsStore, rangeFrom);
        start = addCycleLength(settingsStore, start);
        while (!start.isAfter(rangeTo)) {
            LocalDate end = getPeriodEnd(settingsStore, start);
            result.add(new DateRange<LocalDate, LocalDate>(start, end));
            start = addCycleLength(settingsStore, start);
        }

        return result;
    }

    private static LocalDate getPeriodEnd(SettingsStore settingsStore, LocalDate start) {
        // The range is inclusive. For example, a length of 5 starting on the 1st ends on the 5th.
        return start.plusDays(settingsStore.getMenstruationLength() - 1);
    }

    /**
     * Unlike predicted periods, windows begin in the cycle that contains rangeFrom itself. They
     * then repeat every cycle length until a window would start after rangeTo.
     */
    public static List<DateRange<LocalDate, LocalDate>> getFertileWindows(SettingsStore settingsStore, LocalDate rangeFrom, LocalDate rangeTo) {
        List<DateRange<LocalDate, LocalDate>> result = new ArrayList<DateRange<LocalDate, LocalDate>>();
        if (settingsStore.getPeriods().isEmpty()) {
            return result;
        }
        LocalDate cycleStart = findCycleStart(settingsStore, rangeFrom);
        LocalDate windowStart = fertileWindowStart(settingsStore, cycleStart);
        while (!windowStart.isAfter(rangeTo)) {
            result.add(new DateRange<LocalDate, LocalDate>(windowStart, endOfFertileWindow(windowStart)));
            windowStart = windowStart.plusDays(settingsStore.getCycleLength());
        }

        return result;
    }

    /**
     * Requires a non-empty set, because last() throws on an empty one. It steps forward from the
     * latest run start until it passes date, then steps back once. For example, with a start of
     * Jan 1, cycle 28 and date Feb 10, it passes Jan 29 and Feb 26, then returns Jan 29. A date
     * before the latest start returns that start unchanged.
     */
    public static LocalDate findCycleStart(SettingsStore settingsStore, LocalDate date) {
        SortedSet<LocalDate> periods = settingsStore.getPeriods();
        LocalDate lastStart = findPeriodStartBefore(periods, periods.last());
        LocalDate currentCycleStart = new LocalDate(lastStart);
        while (!currentCycleStart.isAfter(date)) {
            currentCycleStart = currentCycleStart.plusDays(settingsStore.getCycleLength());
        }
        if (!currentCycleStart.equals(lastStart)) {
            currentCycleStart = currentCycleStart.minusDays(settingsStore.getCycleLength());
        }
        return currentCycleStart;
    }

    /**
     * floor gives the latest recorded day on or before date, and the loop walks back through the
     * consecutive days before it. For example, with {3,4,5} and date 9, floor is 5, the walk stops
     * at 2, and the result is 3.
     */
    public static LocalDate getLastPeriodStart(SettingsStore settingsStore, LocalDate date) {
        NavigableSet<LocalDate> periods = settingsStore.getPeriods();
        if (periods.isEmpty() || date.isBefore(periods.first())) {
            return null;
        }
        LocalDate lastStart = periods.floor(date);
        while (periods.contains(lastStart)) {
            lastStart = lastStart.minusDays(1);
        }
        return lastStart.plusDays(1);
    }

    /**
     * The next start is always the last start plus the cycle length. Periods recorded after date
     * are not consulted.
     */
    public static LocalDate getNextPeriodStart(SettingsStore settingsStore, LocalDate date) {
        LocalDate lastPeriodStart = getLastPeriodStart(settingsStore, date);
        if (lastPeriodStart == null) {
            return null;
        }
        return lastPeriodStart.plusDays(settingsStore.getCycleLength());
    }

    public static Integer getCycleDay(SettingsStore settingsStore, LocalDate date) {
        LocalDate lastPeriodStart = getLastPeriodStart(settingsStore, date);
        if (lastPeriodStart == null) {
            return null;
        }
        // The start day of the period counts as day 1.
        int cycleDay = Days.daysBetween(lastPeriodStart, date).getDays() + 1;
        LocalDate today = new LocalDate();
        // A cycle day of 100 or more is always rejected.
        boolean isWithinLimit = cycleDay < 100;
        // True when a recorded day falls on or after date.
        boolean hasNext = settingsStore.getPeriods().ceiling(date) != null;
        // A future day beyond the cycle length only counts when a later period is recorded
        if ((cycleDay > settingsStore.getCycleLength() && date.isAfter(today) && !hasNext) || !isWithinLimit) {
            return null;
        }
        return cycleDay;
    }

    private static LocalDate predictNextStart(SettingsStore store) {
        return addCycleLength(store, findFirstOfLastPeriod(store.getPeriods()));
    }

    private static LocalDate addCycleLength(SettingsStore store, LocalDate date) {
        return date.plusDays(store.getCycleLength());
    }

    // First day of the fertile window for the cycle that begins at cycleStart
    private static LocalDate fertileWindowStart(SettingsStore settingsStore, LocalDate cycleStart) {
        // For cycle 28 and menstruation 5, the offset is 0 and the window starts 8 days after
        // cycleStart, on cycle day 9. For cycle 21 and menstruation 7, the offset is 1, so the
        // window starts 2 days after cycleStart.
        return cycleStart.plusDays(settingsStore.getCycleLength() - 14 - 7 + 1 + lutealOffset(settingsStore));
    }

    private static int lutealOffset(SettingsStore settingsStore) {
        // Short cycles or long periods push the window later; a negative offset is clamped to 0.
        int offset = 22 - settingsStore.getCycleLength() + (settingsStore.getMenstruationLength() - 7);
        return offset <= 0 ? 0 : offset;
    }

    private static LocalDate endOfFertileWindow(LocalDate windowStart) {
        return windowStart.plusDays(6);
    }

    /**
     * Always steps back at least one day before testing, so it returns lastStart when the day
     * before lastStart is not recorded, whether or not lastStart itself is.
     */
    private static LocalDate findPeriodStartBefore(SortedSet<LocalDate> periods, LocalDate lastStart) {
        LocalDate prevStart = new LocalDate(lastStart);
        do {
            prevStart = prevStart.minusDays(1);
        } while (periods.contains(prevStart));
        return prevStart.plusDays(1);
    }

    private static LocalDate findFirstOfLastPeriod(SortedSet<LocalDate> periods) {
        return findPeriodStartBefore(periods, periods.last());
    }

    private static LocalDate getLastDate(SettingsStore store) {
        return store.getPeriods().last();
    }

    /**
     * tailSet includes the period's own end day, so the second element is the first recorded day
     * after that end. For example, a period from the 1st to the 5th followed by a recorded 29th
     * gives 28. Returns null when no later day is recorded.
     */
    public static Integer daysToNextPeriodStart(DateRange<LocalDate, LocalDate> period, SettingsStore store) {
        SortedSet<LocalDate> nextPeriodDates = store.getPeriods().tailSet(period.getEnd());
        if (nextPeriodDates.size() <= 1) {
            return null;
        }
        Iterator<LocalDate> iterator = nextPeriodDates.iterator();
        iterator.next();
        return Days.daysBetween(period.getStart(), iterator.next()).getDays();
    }

    public static int periodLength(DateRange<LocalDate, LocalDate> period) {
        // The count is inclusive, so a range from the 1st to the 5th has length 5.
        return Days.daysBetween(period.getStart(), period.getEnd()).getDays() + 1;
    }

    public enum PeriodPhase {
        PERIOD, FERTILE, OVULATION, HAPPY_DAY
    }

    /**
     * A recorded day is PERIOD. Any date that has a recorded day on or after it, or no earlier
     * period, is HAPPY_DAY. This means fertile phases only appear after the latest recorded day.
     */
    public static PeriodPhase getPhase(SettingsStore settingsStore, LocalDate date) {
        NavigableSet<LocalDate> periods = settingsStore.getPeriods();
        if (periods.contains(date)) {
            return PeriodPhase.PERIOD;
        }
        LocalDate lastPeriodStart = PeriodCalculator.getLastPeriodStart(settingsStore, date);
        boolean isDayOfFuturePeriod = periods.ceiling(date) != null;
        if (lastPeriodStart == null || isDayOfFuturePeriod) {
            return PeriodPhase.HAPPY_DAY;
        }
        // Only the first window after the last period start is used. Later predicted cycles fall
        // outside it and come out as HAPPY_DAY.
        List<PeriodCalculator.DateRange<LocalDate, LocalDate>> monthFertileWindows = PeriodCalculator.getFertileWindows(settingsStore, lastPeriodStart,
                lastPeriodStart.plusDays(settingsStore.getCycleLength()));
        if (monthFertileWindows.isEmpty()) {
            return PeriodPhase.HAPPY_DAY;
        }
        LocalDate fertileStart = monthFertileWindows.get(0).getStart();
        LocalDate fertileEnd = monthFertileWindows.get(0).getEnd();

        // In the 7-day window this is the sixth day. For example, a window from day 9 to day 15
        // gives ovulation on day 14.
        LocalDate ovulationDay = fertileEnd.minusDays(1);

        if (ovulationDay.equals(date)) {
            return PeriodPhase.OVULATION;
        }

        if (date.isBefore(fertileStart) || date.isAfter(fertileEnd)) {
            return PeriodPhase.HAPPY_DAY;
        }
        return PeriodPhase.FERTILE;
    }

    /**
     * Sorts in place by start, ascending. This is the opposite of the newest-first order that
     * getPeriodRanges produces.
     */
    public static void sortRanges(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> histories) {
        Collections.sort(histories, new Comparator<PeriodCalculator.DateRange<LocalDate, LocalDate>>() {
            @Override
            public int compare(PeriodCalculator.DateRange<LocalDate, LocalDate> lhs, PeriodCalculator.DateRange<LocalDate, LocalDate> rhs) {
                return lhs.getStart().compareTo(rhs.getStart());
            }
        });
    }

    /**
     * An immutable pair of endpoints, where both final fields are set once in the constructor.
     * Every range this class builds uses LocalDate for both ends.
     */
    public static class DateRange<First, Second> {

        public final First start;
        public final Second end;

        public DateRange(First start, Second end) {

            this.start = start;
            this.end = end;
        }

        public First getStart() {
            return start;
        }

        public Second getEnd() {
            return end;
        }
    }
}
