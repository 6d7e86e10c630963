/*
 * Builds a per-date map of calendar markers for a window of about three months around a visible
 * month, and writes period and intimacy edits back to the settings store. setVisibleMonth fixes
 * the window, and rebuildDays clears the map and refills it from the store and from
 * PeriodCalculator predictions. The grid reads that same map instance through getDays. Edits made
 * through addPeriodDay, removePeriodDay and setIntimacy go straight to the store and leave the map
 * unchanged, so the map shows them only after the next rebuildDays call.
 */
package com.ralrolia.period.fragments.calendar;

import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.PeriodCalculator.DateRange;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;

import org.joda.time.LocalDate;

public class CalendarDayModel {

    private LocalDate rangeStart;
    private LocalDate rangeEnd;
    /**
     * Keys are dates in ascending order, and entries exist only for dates that carry at least one
     * marker, plus today. getDays hands out this same instance, so it is cleared and refilled
     * rather than replaced.
     */
    private SortedMap<LocalDate, DayInfo> days = new TreeMap<>();
    private final SettingsStore periodService;

    public CalendarDayModel(SettingsStore periodService) {
        this.periodService = periodService;
        setVisibleMonth(new LocalDate());
    }

    /**
     * The window runs from the first day of the previous month to the first day of the month two
     * ahead. For any day in month M, rangeStart is the 1st of M-1 and rangeEnd is the 1st of M+2.
     * Only the fields change here, so call rebuildDays afterwards to refresh the map.
     */
    public void setVisibleMonth(LocalDate day) {
        LocalDate firstPeriodDay = day.dayOfMonth().withMinimumValue();
        this.rangeStart = firstPeriodDay.minusMonths(1);
        this.rangeEnd = firstPeriodDay.plusMonths(2);
    }

    public void rebuildDays() {
        // Clearing the map instead of assigning a new one keeps the reference held by the month
        // fragment and grid adapter valid.
        days.clear();
        LocalDate today = new LocalDate();

        // Predicted periods are written first. Each day of a prediction, from start to end
        // inclusive, gets a fresh entry marked projected.
        for (DateRange<LocalDate, LocalDate> predictedPeriod
                : PeriodCalculator.getPredictedPeriods(periodService, rangeStart, rangeEnd)) {
            LocalDate day = new LocalDate(predictedPeriod.getStart());
            while (!day.isAfter(predictedPeriod.getEnd())) {
                days.put(day, DayInfo.create().setProjected(true));
                day = day.plusDays(1);

            }
        }

        // put replaces any projected entry, so a recorded period day loses the projected flag.
        // Every stored period day is added, including days outside the window.
        for (LocalDate day : periodService.getPeriods()) {
            days.put(day, DayInfo.create().setPeriod(true));
        }

        for (DateRange<LocalDate, LocalDate> fertileWindow
                : PeriodCalculator.getFertileWindows(periodService, rangeStart, rangeEnd)) {
            // The flag is checked once per window, so with FERTILITY off the windows are still
            // fetched but nothing is marked.
            if (periodService.isFeatureEnabled(FeatureFlag.FERTILITY)) {

                LocalDate ovulationDay = getOvulationDay(fertileWindow);

                //skipping the whole fertile window if its ovulation day is a period day
                if (days.get(ovulationDay) != null && days.get(ovulationDay).getPeriod()) {
                    continue;
                }
                // Entries are created on demand so the ovulation and fertile flags are added to
                // existing flags instead of replacing them.
                if (days.get(ovulationDay) == null) {
                    days.put(ovulationDay, DayInfo.create());
                }
                days.get(ovulationDay).setOvulation(true);

                // Marks every day of the window, start and end inclusive, as fertile, including
                // the ovulation day. The grid draws that day as ovulation because its ovulation
                // check comes first.
                LocalDate day = fertileWindow.getStart();
                while (!day.isAfter(fertileWindow.getEnd())) {
                    if (days.get(day) == null) {
                        days.put(day, DayInfo.create());
                    }
                    days.get(day).setFertile(true);
                    day = day.plusDays(1);
                }
            }
        }
        // Today always gets an entry, even with no other marker, so the grid can draw its border.
        if (days.get(today) == null) {
            days.put(today, DayInfo.create());
        }
        days.get(today).setToday(true);

        //if cycle day is needed, set it on every day of the range
        if (periodService.isFeatureEnabled(FeatureFlag.CYCLE_DAY)) {
            // Cycle days are filled from rangeStart up to but excluding rangeEnd. With CYCLE_DAY
            // off, cycleDay stays null on every entry.
            LocalDate d = rangeStart;
            while (d.isBefore(rangeEnd)) {
                if (!days.containsKey(d)) {
                    days.put(d, DayInfo.create());
                }
                days.get(d).setCycleDay(PeriodCalculator.getCycleDay(periodService, d));
                d = d.plusDays(1);
            }
        }
        // Note markers come from the keys of the notes map and cover every note date, whether or
        // not it is inside the window.
        Set<LocalDate> noteDays = periodService.getNotes().keySet();
        for (LocalDate day : noteDays) {
            if (days.get(day) == null) {
                days.put(day, DayInfo.create());
            }
            days.get(day).setNote(true);
        }

        // With INTIMACY off no entry gets the intimacy flag, so hasIntimacy returns false for
        // every date.
        if (periodService.isFeatureEnabled(FeatureFlag.INTIMACY)) {
            for (LocalDate day : periodService.getIntimacies()) {
                if (days.get(day) == null) {
                    days.put(day, DayInfo.create());
                }
                days.get(day).setIntimacy(true);
            }
        }
    }

    /**
     * Ovulation is taken as the day before the window's last day, so a window ending on the 20th
     * gives the 19th.
     */
    private LocalDate getOvulationDay(DateRange<LocalDate, LocalDate> fertileWindow) {
        return fertileWindow.getEnd().minusDays(1);
    }

    public boolean isPeriodDay(LocalDate day) {
        return periodService.getPeriods().contains(day);
    }

    /**
     * Reads the stored set, changes it and writes the whole set back through setPeriods. The days
     * map is left untouched.
     */
    public void removePeriodDay(LocalDate day) {
        NavigableSet<LocalDate> periods = periodService.getPeriods();
        periods.remove(day);
        periodService.setPeriods(periods);
    }

    public void addPeriodDay(LocalDate day) {
        NavigableSet<LocalDate> periods = periodService.getPeriods();
        periods.add(day);
        periodService.setPeriods(periods);
    }

    /**
     * Reads the derived map, not the store, so the answer reflects the last rebuildDays call.
     */
    public boolean hasIntimacy(LocalDate date) {
        DayInfo dayInfo = getDays().get(date);
        return dayInfo != null && dayInfo.getIntimacy();
    }

    /**
     * shouldAdd true adds the date and false removes it. Adding a date already present, or
     * removing one that is absent, leaves the set unchanged before it is written back.
     */
    public void setIntimacy(LocalDate date, boolean shouldAdd) {
        SortedSet<LocalDate> intimacies = periodService.getIntimacies();
        if (shouldAdd) {
            intimacies.add(date);
        } else {
            intimacies.remove(date);
        }
        periodService.setIntimacies(intimacies);
    }

    public LocalDate getRangeEnd() {
        return rangeEnd;
    }

    public LocalDate getRangeStart() {
        return rangeStart;
    }

    public SortedMap<LocalDate, DayInfo> getDays() {
        return days;
    }

    /**
     * Holds the flags for one calendar cell. Every setter except setCycleDay returns the instance,
     * so calls can be chained after create().
     */
    public static class DayInfo {

        private boolean period;
        private boolean projected;
        private boolean today;
        private boolean note;
        private boolean fertile;
        private boolean ovulation;
        private boolean intimacy;
        /**
         * Null when no cycle day was computed for this date, and in that case the grid draws no
         * badge.
         */
        private Integer cycleDay;

        public static DayInfo create() {
            return new DayInfo();
        }

        public boolean getPeriod() {
            return period;
        }

        public DayInfo setPeriod(boolean period) {
            this.period = period;
            return this;
        }

        public boolean getProjected() {
            return projected;
        }

        public DayInfo setProjected(boolean projected) {
            this.projected = projected;
            return this;
        }

        public boolean getToday() {
            return today;
        }

        public DayInfo setToday(boolean today) {
            this.today = today;
            return this;
        }

        public boolean getNote() {
            return note;
        }

        public DayInfo setNote(boolean note) {
            this.note = note;
            return this;
        }

        public boolean getFertile() {
            return fertile;
        }

        public DayInfo setFertile(boolean fertile) {
            this.fertile = fertile;
            return this;
        }

        public boolean getOvulation() {
            return ovulation;
        }

        public DayInfo setOvulation(boolean ovulation) {
            this.ovulation = ovulation;
            return this;
        }

        public boolean getIntimacy() {
            return intimacy;
        }

        public DayInfo setIntimacy(boolean intimacy) {
            this.intimacy = intimacy;
            return this;
        }

        public Integer getCycleDay() {
            return cycleDay;
        }

        public void setCycleDay(Integer cycleDay) {
            this.cycleDay = cycleDay;
        }
    }
}
