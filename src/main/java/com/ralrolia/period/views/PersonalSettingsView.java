/*
 * Builds a vertical settings section: a header and two number selectors, one for period length and
 * one for cycle length. Each selector's model reads its value from SettingsStore and writes
 * changes back there, logging them to analytics. In the layout editor nothing is built, so
 * headerView stays null.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class PersonalSettingsView extends LinearLayout {
    private SettingsStore settings;
    private AnalyticsTracker analytics;
    private TextView headerView;

    public PersonalSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            analytics = AnalyticsTracker.getInstance(context);
            settings = SettingsStore.getInstance(context);
            setOrientation(LinearLayout.VERTICAL);

            headerView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.settings_header_item, null, false);
            headerView.setText(context.getString(R.string.settings_your_cycle));
            addView(headerView);

            addView(createPeriodLengthItem());
            addView(createCycleLengthItem());
        }
    }

    public void setHeaderVisibility(int visibility) {
        headerView.setVisibility(visibility);
    }

    private NumberSelector createPeriodLengthItem() {
        String title = getResources().getString(R.string.settings_period_length);

        // The model is given a range of 1 to 12 days; getValue and setValue go straight to the
        // stored menstruation length.
        NumberSelector.NumberSelectorModel model = new NumberSelector.NumberSelectorModel(title, 1, 12) {
            @Override
            public int getValue() {
                return settings.getMenstruationLength();
            }

            @Override
            public void setValue(int value) {
                settings.setMenstruationLength(value);
                analytics.logEventWithCategory("set_menstruation_length", String.valueOf(value));
            }
        };

        return new NumberSelector(getContext(), model);
    }

    private View createCycleLengthItem() {
        String title = getResources().getString(R.string.settings_cycle_length);

        // The cycle length model is given a range of 18 to 60 days.
        NumberSelector.NumberSelectorModel model = new NumberSelector.NumberSelectorModel(title, 18, 60) {
            @Override
            public int getValue() {
                return settings.getCycleLength();
            }

            @Override
            public void setValue(int value) {
                settings.setCycleLength(value);
                analytics.logEventWithCategory("set_cycle_length", String.valueOf(value));
            }
        };

        return new NumberSelector(getContext(), model);
    }
}
