/*
 * Builds a dialog with one switch row for each feature flag that SettingsStore reports, using that
 * flag's current enabled value. Toggling a switch writes the new value back to SettingsStore and
 * logs an analytics event. The dialog is built once in the constructor, so show() displays rows
 * that reflect the settings as they were when it was constructed.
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

import java.util.Map;

public class FeaturesDialog {
    private final Context context;
    private final android.support.v7.app.AlertDialog dialog;
    private final SettingsStore settings;
    private final AnalyticsTracker analytics;

    public FeaturesDialog(Context context) {
        this.context = context;
        this.analytics = AnalyticsTracker.getInstance(context);
        this.settings = SettingsStore.getInstance(context.getApplicationContext());

        LayoutInflater inflater = LayoutInflater.from(context);
        View featuresView = inflater.inflate(R.layout.features_view, null, false);
        LinearLayout linearLayout = (LinearLayout) featuresView.findViewById(R.id.features_list);

        // Rows follow the iteration order of the map returned by getFeatures.
        for (Map.Entry<FeatureFlag, Boolean> entry : settings.getFeatures().entrySet()) {
            View row = createFeatureRow(entry.getKey(), entry.getValue());
            linearLayout.addView(row);
        }

        // The OK button has no listener; clicking an AlertDialog button dismisses it by default,
        // and changes have already been saved as each switch toggled.
        this.dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setPositiveButton(context.getString(R.string.app_ok), null)
                .setView(featuresView)
                .create();
    }

    private View createFeatureRow(final FeatureFlag feature, boolean value) {
        String label = getFeatureLabel(feature);
        final SwitchItem item = new SwitchItem(context);
        SwitchItem.SwitchListener switchListener = new SwitchItem.SwitchListener() {
            @Override
            public void onToggled(boolean value) {
                settings.setFeatureEnabled(feature, value);
                // The event name is the flag's lowercased enum name, e.g. FERTILITY is logged as
                // "enable_feature_fertility" with "true" or "false".
                analytics.logEventWithCategory("enable_feature_" + getFeatureKey(feature), String.valueOf(value));
            }

            // A row tap flips the switch through setChecked and logs the new value. It does not
            // call setFeatureEnabled itself, so saving depends on what SwitchItem does when
            // setChecked runs.
            @Override
            public void onRowClick() {
                boolean value = !item.isChecked();

                item.setChecked(value);
                analytics.logEventWithCategory("enable_feature_" + getFeatureKey(feature), String.valueOf(value));
            }

            private String getFeatureKey(FeatureFlag feature) {
                return feature.toString().toLowerCase();
            }
        };

        item.bind(label, value);
        item.setSwitchListener(switchListener);
        return item;
    }

    /**
     * Flags without a case here get an empty label.
     */
    private String getFeatureLabel(FeatureFlag feature) {
        String featureStr = "";
        switch (feature) {
            case FERTILITY:
                featureStr = context.getString(R.string.settings_fertility_and_ovulation);
                break;
            case INTIMACY:
                featureStr = context.getString(R.string.app_intimacy);
                break;
            case CYCLE_DAY:
                featureStr = context.getString(R.string.settings_cycleday);
                break;
        }
        return featureStr;
    }

    public void show() {
        analytics.logEvent("features_dialog_open");
        dialog.show();
    }
}
