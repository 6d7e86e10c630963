/*
 * Caldroid month fragment that swaps in CalendarGridAdapter. For languages LocaleManager does not
 * report as supported, it writes the month title with Joda instead. setDayInfos must be called
 * before Caldroid asks for grid adapters, since each new adapter receives whatever map is set at
 * that moment.
 */
package com.ralrolia.period.fragments.calendar;

import android.text.format.Time;

import com.ralrolia.period.services.LocaleManager;

import java.util.SortedMap;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarMonthFragment extends com.roomorama.caldroid.CaldroidFragment {

    private SortedMap<LocalDate, CalendarDayModel.DayInfo> dayInfos;
    private Time time = new Time();
    private DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MMMM yyyy");
    private LocaleManager localeManager;

    public CalendarMonthFragment() {
        localeManager = LocaleManager.getInstance(getContext());
    }

    @Override
    protected void refreshMonthTitleTextView() {
        // For unsupported languages, updateTitle() formats the title with Joda instead of calling
        // super.refreshMonthTitleTextView().
        if(localeManager.isSupportedLanguage()) {
            super.refreshMonthTitleTextView();
        } else {
            updateTitle();
        }
    }

    @Override
    public com.roomorama.caldroid.CaldroidGridAdapter getNewDatesGridAdapter(int month, int year){
        return new CalendarGridAdapter(getActivity(), month, year, getCaldroidData(), extraData, dayInfos);
    }

    private void updateTitle() {
        time.year = year;
        // Caldroid's month counts from 1 and Time.month from 0, so month 3 becomes 2. The millis
        // are then turned back into a LocalDate and printed as the full month name and year in
        // upper case.
        time.month = month - 1;
        time.monthDay = 1;
        long timeInMillis = time.toMillis(true);
        getMonthTitleTextView().setText(monthFormat.print(new LocalDate(timeInMillis)).toUpperCase());
    }

    public void setDayInfos(SortedMap<LocalDate, CalendarDayModel.DayInfo> dayInfos) {
        this.dayInfos = dayInfos;
    }
}
