/*
 * Hosts the calendar screen. It creates a day model over the settings store, embeds a Caldroid
 * month fragment that draws the model's day map, and turns taps into period edits and long presses
 * into a per-day menu. It listens for settings changes for its whole lifetime and, while resumed,
 * rebuilds the model and redraws the grid. Month changes reported by the Caldroid listener move
 * the model's window, reset the selectable date limits and trigger the same rebuild.
 */
package com.ralrolia.period.fragments.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.RateAppFragment;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.LocaleManager;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.SettingsStore.SettingsListener;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;

import java.util.Date;

import org.joda.time.LocalDate;

public class CalendarFragment extends Fragment implements SettingsListener {

    private static final String TAG = CalendarFragment.class.getSimpleName();
    /**
     * This flag is static, so once the usage dialog has been shown in this process, no later
     * instance shows it again.
     */
    private static boolean helpShown;
    private CalendarMonthFragment monthFragment;
    private AnalyticsTracker analytics;
    private LocaleManager localeManager;
    private android.support.v7.app.AlertDialog helpDialog;
    private SettingsStore periodService;
    private CalendarDayModel days;
    private View helpButton;
    private RateAppFragment rateAppFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        periodService = SettingsStore.getInstance(getActivity());
        // Removed again in onDestroy(). Keep the two calls paired so each registration has a matching
        // removal.
        periodService.addListener(this);
        // The model is created here, before onViewCreated, because initCalendar hands its map to
        // the month fragment.
        days = new CalendarDayModel(periodService);
        analytics = AnalyticsTracker.getInstance(getActivity().getApplicationContext());
        localeManager = LocaleManager.getInstance(getContext());
        rateAppFragment = RateAppFragment.show(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        helpButton = view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(new HelpButtonListener());
        // The usage dialog is built once per view here, whereas the help button builds a new
        // dialog on every click.
        helpDialog = buildHelpDialog(inflater);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Legends are hidden according to the feature flags read at view creation, so a flag
        // change takes effect on the next view.
        applyLegendVisibility(view);
        monthFragment = new CalendarMonthFragment();
        // initCalendar must run before the transaction commits, because it sets the arguments, the
        // day map and the listener on the new fragment.
        initCalendar();
        getChildFragmentManager().beginTransaction().replace(R.id.calendar_container, monthFragment).commit();
    }

    /**
     * Points the month fragment at today's month, with swiping on and the configured first
     * weekday, and moves the model's window to that month. The map handed over is the model's live
     * instance, and it stays empty until rebuildDays runs.
     */
    public void initCalendar() {
        Bundle args = new Bundle();
        LocalDate day = new LocalDate();
        int month = day.getMonthOfYear();
        int year = day.getYear();

        args.putInt("month", month);
        args.putInt("year", year);
        args.putBoolean("enableSwipe", true);
        args.putInt("startDayOfWeek", AppUtils.getFirstDayOfWeek(getContext()));
        monthFragment.setArguments(args);
        days.setVisibleMonth(day);
        monthFragment.setDayInfos(days.getDays());
        monthFragment.setCaldroidListener(new CalendarDateListener());
    }

    private android.support.v7.app.AlertDialog buildHelpDialog(LayoutInflater inflater) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.calendar_help)).setPositiveButton(getString(R.string.app_ok), null)
                .setView(inflater.inflate(R.layout.calendar_usage_dialog, null, false));
        return builder.create();
    }

    public void showUsageDialog() {
        // Shows nothing while the dialog has not been built, which is the case before
        // onCreateView.
        if (!helpShown && helpDialog != null) {
            helpDialog.show();
            helpShown = true;
            analytics.logEvent("show_calendar_usage_dialog");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // analytics is set in onCreate, so a visibility hint delivered before that is not tracked.
        if (isVisibleToUser && analytics != null) {
            Log.i(TAG, "Show calendar fragment");
            analytics.trackScreen(ScreenName.CALENDAR);
        }
    }

    @Override
    public void onSettingsChanged() {
        // A change arriving while isResumed() is false is dropped. The grid catches up on the next
        // refresh().
        if (isResumed()) {
            refresh();
        }
    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
        // Pairs with the addListener call in onCreate.
        periodService.removeListener(this);
    }

    public void refresh() {
        // Must come before refreshView(), so the grid redraws from the rebuilt map.
        days.rebuildDays();
        monthFragment.refreshView();
    }

    private void applyDateLimits() {
        // The Caldroid limits come from the model's window, which setVisibleMonth has just moved.
        monthFragment.setMaxDate(days.getRangeEnd().toDate());
        monthFragment.setMinDate(days.getRangeStart().toDate());
    }

    private void applyLegendVisibility(View view) {
        if (!periodService.isFeatureEnabled(FeatureFlag.INTIMACY)) {
            view.findViewById(R.id.intimacy_legend).setVisibility(View.GONE);
        }

        if (!periodService.isFeatureEnabled(FeatureFlag.FERTILITY)) {
            view.findViewById(R.id.fertilily_legend).setVisibility(View.GONE);
            view.findViewById(R.id.ovulation_legend).setVisibility(View.GONE);
        }
    }

    private class CalendarDateListener extends com.roomorama.caldroid.CaldroidListener {

        /**
         * Set one month after the listener was created, and taps on later days are ignored. A
         * listener created on the 10th allows taps up to the 10th of the next month.
         */
        private final LocalDate maxDate;
        private int currentMonth;
        private int currentYear;

        public CalendarDateListener() {
            LocalDate now = new LocalDate();
            this.currentMonth = now.getMonthOfYear();
            this.currentYear = now.getYear();
            maxDate = new LocalDate().plusMonths(1);
        }

        @Override
        public void onSelectDate(Date date, View view) {
            LocalDate day = AppUtils.toLocalDate(date);
            // Toggles the tapped day in the stored period set. This handler does not call refresh
            // itself.
            if (!day.isAfter(maxDate)) {
                if (days.isPeriodDay(day)) {
                    days.removePeriodDay(day);
                    analytics.logEventWithCategory("date removed", day.toString());
                } else {
                    days.addPeriodDay(day);
                    analytics.logEventWithCategory("date checked", day.toString());
                }
            }
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            super.onLongClickDate(date, view);
            LocalDate day = AppUtils.toLocalDate(date);
            CalendarMenuDialog dialog = new CalendarMenuDialog(CalendarFragment.this.getActivity(), days, day);
            dialog.showMenu();
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // Logging and the rating prompt happen only for a month different from the last one
            // seen. The starting values are today's month, so a callback for the current month
            // does neither.
            if (currentMonth != month || currentYear != year) {
                analytics.logEventWithCategory("month changed", month + "/" + year);
                rateAppFragment.promptIfEligible("calendarFragment");
            }
            // The window, the date limits and the map are updated on every call, including repeats
            // of the same month.
            this.currentYear = year;
            this.currentMonth = month;
            days.setVisibleMonth(new LocalDate(year, month, 1));
            applyDateLimits();
            refresh();
        }
    }

    public class HelpButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View view){
            // A fresh layout is inflated on each click, so the intimacy section is shown or hidden
            // according to the current flag.
            View dialog = getActivity().getLayoutInflater().inflate(R.layout.calendar_help_dialog, null, false);

            if (!periodService.isFeatureEnabled(FeatureFlag.INTIMACY)) {
                View intimacyHelp = dialog.findViewById(R.id.calendar_help_intimacy);
                intimacyHelp.setVisibility(View.GONE);
            }

            new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(getString(R.string.calendar_help))
                    .setPositiveButton(getString(R.string.app_ok), null).setView(dialog).setCancelable(true).create().show();

            analytics.logEvent("show calendar help");
        }
    }
}
