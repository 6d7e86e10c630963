/*
 * Builds a dialog with one switch row per notification type, each showing a value read from
 * SettingsStore and writing it back when changed. Period and delay rows are always added, and
 * fertility and ovulation rows appear only when the FERTILITY feature is enabled at construction
 * time. The four create methods share one pattern: bind the stored value first, then attach a
 * listener that persists changes and logs an analytics event. The OK button only dismisses, since
 * each change is saved as it happens.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrolia.period.R;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class NotificationsDialog {
    private final android.support.v7.app.AlertDialog dialog;
    private final AnalyticsTracker tracker;
    private final SettingsStore settings;
    /**
     * Kept for the create methods, which need it for label strings and new SwitchItem rows.
     */
    private final Context context;

    public NotificationsDialog(Context context) {
        this.context = context;
        tracker = AnalyticsTracker.getInstance(context);
        // Settings use the application context, while the tracker and the views use the given
        // context.
        settings = SettingsStore.getInstance(context.getApplicationContext());

        View layout = LayoutInflater.from(context).inflate(R.layout.notifications_view, null, false);
        LinearLayout notificationList = (LinearLayout) layout.findViewById(R.id.notification_list);
        notificationList.addView(createPeriodSwitch());
        notificationList.addView(createDelaySwitch());
        // The flag is read once here, so changing it later does not add or remove rows in an
        // existing dialog.
        if (settings.isFeatureEnabled(FeatureFlag.FERTILITY)) {
            notificationList.addView(createFertilitySwitch());
            notificationList.addView(createOvulationSwitch());
        }

        dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setPositiveButton(context.getString(R.string.app_ok), null)
            .setView(layout)
            .create();
    }

    public void show() {
        // Logged on each show, not on construction.
        tracker.logEvent("notification_dialog");
        dialog.show();
    }

    private SwitchItem createPeriodSwitch() {
        String label = context.getString(R.string.app_period);
        boolean on = settings.isPeriodNotificationEnabled();

        final SwitchItem item = new SwitchItem(context);
        // onToggled runs on any change of the switch state, whether from a direct tap on the
        // switch or from setChecked in onRowClick.
        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean isChecked) {
                settings.setPeriodNotificationEnabled(isChecked);
                tracker.logEventWithCategory("enable_period_notifications", String.valueOf(isChecked));
            }

            @Override
            public void onRowClick() {
                // Flipping the switch here fires its change listener, so onToggled persists the
                // value and logs once, and this method then logs the same event again; a row tap
                // on an off switch therefore logs "true" twice.
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                tracker.logEventWithCategory("enable_period_notifications", String.valueOf(checked));
            }
        };
        // bind runs before setSwitchListener, so setting the stored initial value does not reach
        // onToggled and neither rewrites the setting nor logs.
        item.bind(label, on);
        item.setSwitchListener(switchListener);
        return item;
    }

    private SwitchItem createDelaySwitch() {
        String label = context.getString(R.string.settings_notifications_period_delay);
        boolean on = settings.isPeriodDelayNotificationEnabled();

        final SwitchItem item = new SwitchItem(context);
        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean isChecked) {
                // Same pattern as the period row; only the setting and the event name differ.
                settings.setPeriodDelayNotificationEnabled(isChecked);
                tracker.logEventWithCategory("enable_period_delay_notifications", String.valueOf(isChecked));
            }

            @Override
            public void onRowClick() {
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                tracker.logEventWithCategory("enable_period_delay_notifications", String.valueOf(checked));
            }
        };
        item.bind(label, on);
        item.setSwitchListener(switchListener);
        return item;
    }

    private SwitchItem createFertilitySwitch() {
        String label = context.getString(R.string.app_fertility);
        boolean on = settings.isFertilityNotificationEnabled();

        final SwitchItem item = new SwitchItem(context);
        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean isChecked) {
                settings.setFertilityNotificationEnabled(isChecked);
                tracker.logEventWithCategory("enable_fertility_notifications", String.valueOf(isChecked));
            }

            @Override
            public void onRowClick() {
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                tracker.logEventWithCategory("enable_fertility_notifications", String.valueOf(checked));
            }
        };
        item.bind(label, on);
        item.setSwitchListener(switchListener);
        return item;
    }

    /**
     * Built only under the FERTILITY flag, like the fertility row.
     */
    private SwitchItem createOvulationSwitch() {
        String label = context.getString(R.string.app_ovulation);
        boolean on = settings.isOvulationNotificationEnabled();

        final SwitchItem item = new SwitchItem(context);
        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean isChecked) {
                settings.setOvulationNotificationEnabled(isChecked);
                tracker.logEventWithCategory("enable_ovulation_notifications", String.valueOf(isChecked));
            }

            @Override
            public void onRowClick() {
                boolean checked = !item.isChecked();
                item.setChecked(checked);
                tracker.logEventWithCategory("enable_ovulation_notifications", String.valueOf(checked));
            }
        };
        item.bind(label, on);
        item.setSwitchListener(switchListener);
        return item;
    }
}
