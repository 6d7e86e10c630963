/*
 * Provides a settings row with a label and a SwitchCompat toggle that can be built in code or from
 * XML. Callers fill it with bind, then attach one SwitchListener that hears two events: any change
 * of the toggle's checked state and a click on the row's notification view. setChecked and
 * isChecked expose the toggle's state to the owner.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class SwitchItem extends RelativeLayout {
    private final View itemView;
    private final SwitchCompat toggle;
    private final TextView label;
    private final AnalyticsTracker tracker;

    public static abstract class SwitchListener {
        public abstract void onToggled(boolean isOn);
        public abstract void onRowClick();
    }

    public SwitchItem(Context context) {
        this(context, null);
    }

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = AnalyticsTracker.getInstance(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so itemView is this row itself.
        itemView = inflater.inflate(R.layout.settings_switch_item, this, true);

        toggle = (SwitchCompat) itemView.findViewById(R.id.switch_element);
        label = (TextView) itemView.findViewById(R.id.label);
    }

    /**
     * When called before setSwitchListener, setting the toggle here raises no callback.
     */
    public void bind(String labelValue, boolean toggleValue) {
        label.setText(labelValue);
        toggle.setChecked(toggleValue);
    }

    public void setSwitchListener(final SwitchListener listener) {
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                listener.onToggled(isChecked);
            }
        });

        // The row click is reported on its own; whether to flip the toggle is left to the
        // listener.
        itemView.findViewById(R.id.notification).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClick();
            }
        });
    }

    /**
     * Once a listener is set, a real change of state here fires onToggled, while passing the
     * current value raises nothing.
     */
    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }
}
