/*
 * Builds the settings screen as two lists of rows created in code, one for app settings and one
 * for support. Each row opens a dialog or changes a SettingsStore value when the user interacts
 * with it. The fragment registers as a store listener in onCreate and unregisters in onDestroy.
 * Each store change resyncs the PIN switch with whether a PIN is stored, including after
 * PinSetupFragment saves one. The context, store and analytics fields are assigned in onCreate and
 * read by the row builders, so onCreate must run before onCreateView. A screen view is tracked
 * when the fragment becomes visible to the user.
 */
package com.ralrolia.period.fragments.backup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.RateAppFragment;
import com.ralrolia.period.fragments.pin.PinSetupFragment;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;
import com.ralrolia.period.views.FeaturesDialog;
import com.ralrolia.period.views.FeedbackDialog;
import com.ralrolia.period.views.FeedbackItem;
import com.ralrolia.period.views.NotificationsDialog;
import com.ralrolia.period.views.SpinnerItem;
import com.ralrolia.period.views.SwitchItem;

import java.util.Calendar;

public class SettingsFragment extends Fragment implements SettingsStore.SettingsListener {

    private static final String logTag = SettingsFragment.class.getCanonicalName();
    private SettingsStore settingsStore;
    private Context context;
    private SwitchItem pinSwitch;
    private AnalyticsTracker analytics;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // The activity is kept for building rows and dialogs, while the store and tracker are
        // fetched with the application context.
        context = getActivity();
        settingsStore = SettingsStore.getInstance(context.getApplicationContext());
        analytics = AnalyticsTracker.getInstance(context.getApplicationContext());
        // Registration here must stay paired with the removal in onDestroy(). Otherwise the store keeps
        // calling a gone fragment.
        settingsStore.addListener(this);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The layout supplies two empty LinearLayouts that the rows are added to in code; the
        // order of the addView calls is the order on screen.
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        LinearLayout settingsList = (LinearLayout) rootView.findViewById(R.id.settings_settings_list);

        // The header is inflated without a parent, so it gets the LinearLayout's default layout
        // params when it is added.
        TextView settingsHeaderView = (TextView) inflater.inflate(R.layout.settings_header_item, null, false);
        settingsHeaderView.setText(getResources().getString(R.string.settings_settings));


        // The PIN row is kept in a field so that onSettingsChanged can update it later.
        pinSwitch = createPinRow();
        settingsList.addView(settingsHeaderView);
        settingsList.addView(pinSwitch);
        settingsList.addView(createFeaturesRow());
        settingsList.addView(createNotificationsRow());
        settingsList.addView(createBackupRestoreRow());
        settingsList.addView(createFirstDayRow());

        TextView supportHeaderView = (TextView) inflater.inflate(R.layout.settings_header_item, null, false);
        supportHeaderView.setText(getResources().getString(R.string.settings_support_us));
        LinearLayout feedbackList = (LinearLayout) rootView.findViewById(R.id.settings_feedback_list);
        feedbackList.addView(supportHeaderView);
        feedbackList.addView(createFeedbackRow());
        feedbackList.addView(createRateRow());

        return rootView;
    }

    private View createFirstDayRow() {
        String header = getString(R.string.settings_first_day_week);
        String[] spinnerItems = getResources().getStringArray(R.array.calendarDayOfWeek);
        int weekStart = AppUtils.getFirstDayOfWeek(context);
        // Calendar numbers the days SUNDAY = 1 through SATURDAY = 7. Saturday maps to index 0 and
        // any other day passes through unchanged, so Sunday (1) gives 1 and Monday (2) gives 2,
        // the same order as the WeekStart ordinals.
        int defaultSelection = weekStart == Calendar.SATURDAY ? 0 : weekStart;
        return new SpinnerItem(context, new SpinnerItem.SpinnerItemData(header, spinnerItems, defaultSelection),
                new SpinnerItem.SelectionListener() {
                    @Override
                    public void onItemPicked(int weekDay) {
                        // The picked spinner position, not a Calendar constant, goes to
                        // AppUtils.weekDayName, and the resulting name is both stored and logged.
                        settingsStore.setFirstDayOfWeek(AppUtils.weekDayName(weekDay));
                        analytics.logEventWithCategory("change_calendar_first_day", "new day: " + AppUtils.weekDayName(weekDay));
                    }
                });
    }

    /**
     * This row and the ones below are title-only FeedbackItems; each click builds a new dialog,
     * and no state is kept between clicks.
     */
    private View createNotificationsRow() {
        String title = context.getString(R.string.settings_notifications);
        return new FeedbackItem(context,
                new FeedbackItem.FeedbackItemData(title),
                new FeedbackItem.ItemClickListener() {
                    @Override
                    public void onSelected() {
                        new NotificationsDialog(getContext()).show();
                    }
                });
    }

    private View createBackupRestoreRow() {
        String title = context.getString(R.string.settings_backup_restore);
        return new FeedbackItem(context,
                new FeedbackItem.FeedbackItemData(title),
                new FeedbackItem.ItemClickListener() {
                    @Override
                    public void onSelected() {
                        // The fragment manager is passed because the backup and restore dialogs
                        // attach their Drive work to it.
                        new BackupRestoreDialog(getContext(), getFragmentManager()).show();
                    }
                });
    }

    private View createFeaturesRow() {
        String title = context.getString(R.string.settings_features);
        return new FeedbackItem(context,
                new FeedbackItem.FeedbackItemData(title),
                new FeedbackItem.ItemClickListener() {
                    @Override
                    public void onSelected() {
                        new FeaturesDialog(getContext()).show();
                    }
                });
    }

    private View createFeedbackRow() {
        String title = getString(R.string.rate_app_feedback_send);
        return new FeedbackItem(context,
                new FeedbackItem.FeedbackItemData(title),
                new FeedbackItem.ItemClickListener() {
                    @Override
                    public void onSelected() {
                        new FeedbackDialog(context).show("settingsFragment");
                    }
                });
    }

    private View createRateRow() {
        String title = context.getString(R.string.settings_rate_us_header);
        return new FeedbackItem(context,
                new FeedbackItem.FeedbackItemData(title),
                new FeedbackItem.ItemClickListener() {
                    @Override
                    public void onSelected() {
                        RateAppFragment.showRateRequest(getActivity(), analytics, "settings");
                    }
                });
    }

    private SwitchItem createPinRow() {
        final SwitchItem switchItem = new SwitchItem(context);
        String title = getString(R.string.settings_pin);
        // The switch starts on only when a PIN is stored.
        boolean toggleState = settingsStore.getPinNumber() != null;
        switchItem.bind(title, toggleState);

        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean toEnabled) {
                // Turning the switch on never stores a PIN directly. With no PIN it opens setup
                // and unchecks the switch, which turns on only when onSettingsChanged finds a
                // stored PIN. If a PIN already exists, nothing happens.
                if (toEnabled) {
                    if (settingsStore.getPinNumber() == null) {
                        new PinSetupFragment().show(getActivity());
                        switchItem.setChecked(false);
                    }
                } else {
                    // Turning the switch off clears the PIN together with its security question
                    // and answer.
                    analytics.logEvent("pin_disabled");
                    settingsStore.setPinNumber(null);
                    settingsStore.setSecurityQuestion(null);
                    settingsStore.setSecurityAnswer(null);
                }
            }

            @Override
            public void onRowClick() {
                // A row tap opens PIN setup whether or not a PIN is already set.
                new PinSetupFragment().show(getActivity());
            }
        };

        switchItem.setSwitchListener(switchListener);
        return switchItem;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // analytics is assigned only in onCreate, so a visibility hint that arrives before then is
        // not tracked.
        if (isVisibleToUser && analytics != null) {
            Log.i(logTag, "Show settings fragment");
            analytics.trackScreen(ScreenName.SETTINGS);
        }
    }

    @Override
    public void onSettingsChanged() {
        // Recomputes the switch from the store on every change notification, not only on PIN
        // changes.
        pinSwitch.setChecked(settingsStore.getPinNumber() != null);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate(Bundle).
        super.onDestroy();
        settingsStore.removeListener(this);
    }
}
