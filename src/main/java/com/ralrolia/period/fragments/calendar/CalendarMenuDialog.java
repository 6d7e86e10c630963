/*
 * Builds the long-press menu for one calendar date. The header shows the date and, when a cycle
 * day is known, the cycle day, phase label and pregnancy-chance text. A three-row list below it
 * toggles a period day, opens notes and toggles intimacy. Row labels and the period action read
 * the day model's map entry for the date, captured when the adapter is created, while writes go
 * through the model to the settings store. Each row click logs an analytics event and dismisses
 * the dialog, and showMenu displays the dialog and logs the opening.
 */
package com.ralrolia.period.fragments.calendar;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.PeriodCalculator.PeriodPhase;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.NotesFragment;
import com.ralrolia.period.fragments.calendar.CalendarDayModel.DayInfo;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarMenuDialog {

    /**
     * Joda formatters are immutable, so one static instance serves every dialog.
     */
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd MMM yyyy");

    private final FragmentActivity activity;
    private final LocalDate date;
    private final android.support.v7.app.AlertDialog dialog;
    private final CalendarDayModel days;
    private final AnalyticsTracker analytics;
    private final SettingsStore periodService;

    public CalendarMenuDialog(FragmentActivity activity, CalendarDayModel days, LocalDate date) {
        this.analytics = AnalyticsTracker.getInstance(activity);
        this.periodService = SettingsStore.getInstance(activity);
        this.days = days;
        this.activity = activity;
        this.date = date;
        // The fields above are assigned before the adapter is created, because MenuAdapter's field
        // initializers read days and date.
        View content = LayoutInflater.from(activity).inflate(R.layout.calendar_menu_dialog, null, false);
        ListView list = (ListView) content.findViewById(R.id.calendar_menu_list);
        list.setAdapter(new MenuAdapter());

        // A null cycle day switches the header to the plain date view. Otherwise the detailed view
        // is filled with the cycle day and pregnancy chance.
        Integer cycleDay = PeriodCalculator.getCycleDay(periodService, date);
        if (cycleDay != null) {
            TextView dateText = (TextView) content.findViewById(R.id.date);
            TextView cycleDayText = (TextView) content.findViewById(R.id.cycle_day);
            TextView pregnancyChanceText = (TextView) content.findViewById(R.id.pregnancy_chance);

            dateText.setText(dateFormat.print(date));
            cycleDayText.setText(getCycleDayText(cycleDay));
            pregnancyChanceText.setText(getPregnancyChanceText());

        } else {
            View detailsLayout = content.findViewById(R.id.detailed_date);
            TextView simpleDate = (TextView) content.findViewById(R.id.simple_date);
            detailsLayout.setVisibility(View.GONE);
            simpleDate.setVisibility(View.VISIBLE);
            simpleDate.setText(dateFormat.print(date));
        }

        // The dialog is assigned last. The row click handlers use it only when clicked, which
        // happens after showMenu.
        dialog = new android.support.v7.app.AlertDialog.Builder(activity).setNegativeButton(activity.getString(R.string.app_cancel), null).setView(content).create();
    }


    public void showMenu() {
        dialog.show();
        analytics.logEvent("calendar_menu_open");
    }

    /**
     * PERIOD and HAPPY_DAY map to the low-chance text, FERTILE to medium and OVULATION to high.
     * Any other phase gives an empty string.
     */
    private String getPregnancyChanceText() {
        PeriodPhase phase = PeriodCalculator.getPhase(periodService, date);
        String pregnancyChanceText = "";
        switch (phase) {
            case PERIOD:
                pregnancyChanceText = activity.getString(R.string.calendar_dialog_low_pregnancy);
                break;
            case HAPPY_DAY:
                pregnancyChanceText = activity.getString(R.string.calendar_dialog_low_pregnancy);
                break;
            case FERTILE:
                pregnancyChanceText = activity.getString(R.string.calendar_dialog_menium_pregnancy);
                break;
            case OVULATION:
                pregnancyChanceText = activity.getString(R.string.calendar_dialog_high_pregnancy);
                break;
        }
        return pregnancyChanceText;
    }

    /**
     * The phase label comes first. In the PERIOD phase the result is the period label, a full stop
     * and a space, followed by the day-of-cycle text with cycleDay in its format slot. In other
     * phases it is only the day-of-cycle text.
     */
    private String getCycleDayText(Integer cycleDay) {
        PeriodPhase phase = PeriodCalculator.getPhase(periodService, date);
        String cycleDayDescription = String.format(activity.getString(R.string.calendar_menu_day_of_cycle), cycleDay);
        return getPhaseLabel(phase) + cycleDayDescription;
    }

    /**
     * Only PERIOD produces a label, and the empty check keeps the ". " suffix off when there is
     * none.
     */
    private String getPhaseLabel(PeriodPhase phase) {
        String label = "";
        if (PeriodPhase.PERIOD == phase) {
            label = activity.getString(R.string.app_period);
        }
        return label.isEmpty() ? "" : label + ". ";
    }

    /**
     * No items are added to the ArrayAdapter. getCount fixes three positions, and getView builds
     * each row fresh without reusing convertView.
     */
    private class MenuAdapter extends ArrayAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(activity);
        /**
         * Null when the date has no marker in the map. Each row treats null as nothing set, so it
         * offers the add action.
         */
        private final DayInfo dayInfo = days.getDays().get(date);

        public MenuAdapter() {
            super(activity, R.layout.calendar_menu_item);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            switch (position) {
                case 0:
                    view = createPeriodRow();
                    break;
                case 1:
                    view = createNoteRow();
                    break;
                case 2:
                    view = createIntimacyRow();
                    break;
                default:
                    view = new TextView(getContext());
            }
            return view;
        }

        private View createPeriodRow() {
            // The choice between add and remove follows the map as of the last rebuild, not the
            // store.
            boolean destructiveAction = dayInfo != null && dayInfo.getPeriod();
            int icon = R.drawable.ic_done_primary_color;
            String label = destructiveAction ? activity.getString(R.string.calendar_menu_period_remove) :
                    activity.getString(R.string.calendar_menu_period_add);
            View item = createMenuItem(icon, label);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeats the label's check on the captured entry, so the action matches the
                    // label shown.
                    if (dayInfo != null && dayInfo.getPeriod()) {
                        analytics.logEventWithCategory("calendar_menu_remove_period", date.toString());
                        days.removePeriodDay(date);
                    } else {
                        analytics.logEventWithCategory("calendar_menu_add_period", date.toString());
                        days.addPeriodDay(date);
                    }
                    dialog.dismiss();
                }
            });

            return item;
        }

        private View createNoteRow() {
            boolean destructiveAction = dayInfo != null && dayInfo.getNote();
            int icon = R.drawable.paper_gray_color;
            String label = destructiveAction ? activity.getString(R.string.calendar_menu_note_edit) :
                    activity.getString(R.string.calendar_menu_note_add);

            View item = createMenuItem(icon, label);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    analytics.logEventWithCategory("calendar_menu_open_notes", date.toString());
                    // The notes screen opens for this date in both cases, and add and edit differ
                    // only in the label text.
                    NotesFragment.newInstance(date).show(activity);
                    dialog.dismiss();
                }
            });

            return item;
        }

        private View createIntimacyRow() {
            // With INTIMACY off, position 2 still exists but holds an empty View, so the list
            // shows two visible rows.
            if (!periodService.isFeatureEnabled(FeatureFlag.INTIMACY)) {
                return new View(getContext());
            }

            boolean destructiveAction = dayInfo != null && dayInfo.getIntimacy();
            int icon = R.drawable.heart;
            String label = destructiveAction ? activity.getString(R.string.calendar_menu_sex_remove) :
                    activity.getString(R.string.calendar_menu_sex_add);

            View item = createMenuItem(icon, label);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the period row, this checks hasIntimacy at click time, which still
                    // reads the model's map rather than the store.
                    if (days.hasIntimacy(date)) {
                        analytics.logEventWithCategory("calendar_menu_remove_intimacy", date.toString());
                        days.setIntimacy(date, false);
                    } else {
                        analytics.logEventWithCategory("calendar_menu_add_intimacy", date.toString());
                        days.setIntimacy(date, true);
                    }
                    dialog.dismiss();
                }
            });

            return item;
        }

        private View createMenuItem(int icon, String label) {
            View view = inflater.inflate(R.layout.calendar_menu_item, null, false);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.menu_item_icon);
            imgIcon.setImageResource(icon);

            TextView text = (TextView) view.findViewById(R.id.menu_item_text);
            text.setText(label);
            return view;
        }
    }
}
