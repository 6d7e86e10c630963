/*
 * Turns the stored period dates into one line of status text and passes it to a StatusListener.
 * The text is rebuilt on creation and on every settings change: buildStatusText reads
 * SettingsStore, asks PeriodCalculator for the next projected start, last period range and fertile
 * windows, and takes the first case that matches. The cases are no history, day one, days late,
 * day N of the last period, ovulation, day of the fertile window, or a countdown. refreshStatus
 * hands the result to the listener only when one is set, and setListener does not itself trigger a
 * rebuild.
 */
package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.PeriodCalculator.DateRange;
import com.ralrolia.period.R;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;

import java.util.List;
import java.util.SortedSet;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class CycleStatusFragment extends Fragment implements SettingsStore.SettingsListener
{

    public static String TAG = CycleStatusFragment.class.getSimpleName();
    private SettingsStore store;
    /**
     * Receives each rebuilt status; while null, refreshStatus still builds the text but drops it.
     */
    private StatusListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        store = SettingsStore.getInstance(getActivity().getApplicationContext());
        // Registered here and removed again in onDestroy(), so the store stops calling refreshStatus after
        // that.
        store.addListener(this);
        // The listener only gets this first status if setListener was called before onCreate ran.
        refreshStatus();
    }

    /**
     * Returns an empty string when periods exist but no next start can be projected, and when no
     * branch assigns text.
     */
    private String buildStatusText()
    {
        String status = "";
        SortedSet<LocalDate> userPeriods = store.getPeriods();
        if (userPeriods.isEmpty())
        {
            status = getString(R.string.status_tap_your_days);
        }
        else
        {
            LocalDate now = new LocalDate();

            // The later of today and the last logged day is the base for the projection, so a day
            // logged ahead of today moves the reference forward to that day.
            LocalDate referenceDate = AppUtils.maxDate(now, userPeriods.last());

            //Projected start of the next period
            LocalDate projectedStartOfNextPeriod = PeriodCalculator.getNextPeriodStart(store, referenceDate);
            if (projectedStartOfNextPeriod == null)
            {
                return status;
            }
            else if (projectedStartOfNextPeriod.equals(now))//day 1
            {
                status = getString(R.string.status_first_day);
            }
            else if (now.isAfter(projectedStartOfNextPeriod))//period is late
            {
                // Example: a projected start three days before today gives 3, which both picks the
                // plural form and fills the number.
                int daysAfterStart = Days.daysBetween(projectedStartOfNextPeriod, now).getDays();
                status = getResources().getQuantityString(R.plurals.statusDelayNumberOfDays, daysAfterStart, daysAfterStart);
            }
            else
            {
                // Count 1 asks for just the most recent period range, and get(0) takes it.
                DateRange<LocalDate, LocalDate> range = PeriodCalculator.getPeriodRanges(userPeriods, 1).get(0);
                if (!now.isBefore(range.getStart()) && !now.isAfter(range.getEnd()))//within the last period
                {
                    // The +1 makes the range's first day day 1: today equal to the start gives 1,
                    // two days later gives 3.
                    int daysAfterStart = Days.daysBetween(range.getStart(), now).getDays() + 1;
                    status = String.format(getString(R.string.status_period_day), daysAfterStart);
                }
                else //We're either in the fertile window or waiting for a period
                {
                    // Only windows between today and the projected start are asked for, and the
                    // first of them is used.
                    List<DateRange<LocalDate, LocalDate>> fertilityRange = PeriodCalculator.getFertileWindows(store, now, projectedStartOfNextPeriod);
                    if (!fertilityRange.isEmpty())
                    {
                        DateRange<LocalDate, LocalDate> fertileWindow = fertilityRange.get(0);
                        // Once today is past the window's end, or the fertility feature is off,
                        // the status falls back to a countdown to the next period.
                        if (now.isAfter(fertileWindow.getEnd()) || !store.isFeatureEnabled(FeatureFlag.FERTILITY))
                        {
                            // Example: a projected start five days ahead gives 5.
                            int daysBeforeStart = Days.daysBetween(now, projectedStartOfNextPeriod).getDays();
                            return getResources().getQuantityString(R.plurals.statusNextPeriodNumberOfDays, daysBeforeStart, daysBeforeStart);
                        }
                        else if (now.equals(fertileWindow.getEnd().minusDays(1)))
                        {
                            // The day before the window's last day is labelled as ovulation, and
                            // this check runs before the day-of-window count so that day gets the
                            // label instead.
                            return getString(R.string.calendar_legend_ovulation);
                        }
                        else if (!now.isBefore(fertileWindow.getStart()))
                        {
                            // Counts from 1 on the window's first day, as the period-day count
                            // does.
                            int daysAfterStart = Days.daysBetween(fertileWindow.getStart(), now).getDays() + 1;
                            return String.format(getString(R.string.status_projected_fertility_day), daysAfterStart);
                        }
                        else if (!now.isAfter(range.getEnd())
                                && !now.isBefore(range.getStart())
                            )
                        {
                            //Do nothing deliberately
                        }
                        else
                        {
                            // Before the window opens, whole days until its first day; one day
                            // ahead gives 1.
                            int daysBeforeStart = Days.daysBetween(now, fertileWindow.getStart()).getDays();
                            return getResources().getQuantityString(R.plurals.statusFertilityNumberOfDays, daysBeforeStart, daysBeforeStart);
                        }
                    }
                }
            }
        }
        // Reached by the empty-history, day-one, late and in-period cases, and with an empty
        // status when no fertile window was found.
        return status;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        store.removeListener(this);
    }

    @Override
    public void onSettingsChanged()
    {
        refreshStatus();
    }

    private void refreshStatus()
    {
        String statusText = buildStatusText();
        if (listener != null)
        {
            listener.onStatusChanged(statusText);
        }
    }

    /**
     * Setting a listener does not rebuild the status; it first receives text on the next settings
     * change.
     */
    public void setListener(StatusListener listener)
    {
        this.listener = listener;
    }

    public interface StatusListener
    {
        public void onStatusChanged(String statusText);
    }
}
