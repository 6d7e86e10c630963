/*
 * Provides a labelled counter row that steps an integer held by a NumberSelectorModel up or down
 * by one within the model's min and max. The model owns the value: each click reads it, adjusts
 * it, writes it back through setValue and copies it to the text view. Reaching a bound shows a
 * toast and disables that side's views, and a step the other way enables them again.
 */
package com.ralrolia.period.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

@SuppressLint("ViewConstructor")
public class NumberSelector extends RelativeLayout {
    private final View minusButton, plusButton;
    private final View minusView, plusView;
    private AnalyticsTracker tracker;

    /**
     * Subclasses supply storage for the value; the label and bounds are fixed at construction, and
     * the current value is expected to lie within them.
     */
    public static abstract class NumberSelectorModel {
        private String label;
        private int min;
        private int max;

        public NumberSelectorModel(String label, int min, int max) {
            this.label = label;
            this.min = min;
            this.max = max;
        }

        public String getLabel() {
            return label;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public abstract void setValue(int value);

        public abstract int getValue();
    }

    public NumberSelector(final Context context, final NumberSelectorModel model) {
        super(context);
        tracker = AnalyticsTracker.getInstance(context);
        View itemView = LayoutInflater.from(context).inflate(R.layout.number_selector, this, true);
        TextView labelView = (TextView) itemView.findViewById(R.id.label);
        labelView.setText(model.getLabel());

        final TextView valueText = (TextView) itemView.findViewById(R.id.value_element);
        // Set once here, then updated only by the two click handlers.
        valueText.setText(String.valueOf(model.getValue()));

        plusView = itemView.findViewById(R.id.plus);
        minusView = itemView.findViewById(R.id.minus);
        minusButton = itemView.findViewById(R.id.minus_btn);
        plusButton = itemView.findViewById(R.id.plus_btn);
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = model.getValue();
                // Example with min 1: from 2 a click enables plus and writes 1; from 1 it shows
                // the toast, disables minus and writes 1 back unchanged. Nothing is disabled at
                // start, so the first click at a bound is what disables that side.
                if (value > model.getMin()) {
                    enableButtons(plusButton, plusView);
                    value -= 1;
                } else {
                    Toast.makeText(context, context.getString(R.string.settings_min_value), Toast.LENGTH_SHORT).show();
                    disableButtons(minusButton, minusView);
                }
                model.setValue(value);
                valueText.setText(String.valueOf(value));
            }
        });
        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                int value = model.getValue();
                if (value < model.getMax()) {
                    // Stepping up re-enables the minus side, the only way it becomes clickable
                    // again after reaching the minimum.
                    enableButtons(minusButton, minusView);
                    value += 1;
                } else {
                    Toast.makeText(context, context.getString(R.string.settings_max_value), Toast.LENGTH_SHORT).show();
                    disableButtons(plusButton, plusView);
                }
                model.setValue(value);
                valueText.setText(String.valueOf(value));
            }
        });
    }

    private void enableButtons(View btn, View view) {
        btn.setEnabled(true);
        view.setEnabled(true);
    }

    private void disableButtons(View btn, View view) {
        btn.setEnabled(false);
        view.setEnabled(false);
    }
}
