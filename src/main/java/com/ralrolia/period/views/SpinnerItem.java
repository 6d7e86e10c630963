/*
 * Builds a labelled dropdown row that shows the options of a SpinnerItemData with its preset index
 * selected, and reports later choices to a SelectionListener by index. The spinner is filled and
 * preselected before the selection listener is attached, and that listener compares each callback
 * with the last position it saw.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrolia.period.R;

public class SpinnerItem extends RelativeLayout {
    public static class SpinnerItemData {
        private String label;
        private String[] options;
        /**
         * Index into options, passed straight to setSelection, so it is expected to be a valid
         * position.
         */
        private final int selectedIndex;

        public SpinnerItemData(String label, String[] options, int selectedIndex) {
            this.label = label;
            this.options = options;
            this.selectedIndex = selectedIndex;
        }

        public String getLabel() {
            return label;
        }

        public String[] getOptions() {
            return options;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    public interface SelectionListener {
        void onItemPicked(int index);
    }

    private final Spinner spinner;
    private final SelectionListener listener;
    private final SpinnerItemData item;
    private final Context context;

    // Notifies the listener only when the selection differs from the current one.
    private class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        /**
         * Initialised when the listener is created, after setSelection, so it starts at the preset
         * index and a callback reporting that same index never reaches the caller.
         */
        int selectedPosition = spinner.getSelectedItemPosition();

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (selectedPosition != position) {
                selectedPosition = position;
                spinner.setSelection(position);
                // The caller gets only the index: choosing the third option after the first
                // reports 2.
                listener.onItemPicked(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    public SpinnerItem(Context context, SpinnerItemData item, final SelectionListener listener) {
        super(context);
        this.context = context;
        this.item = item;
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.dropdown_item, this, true);
        TextView labelView = (TextView) itemView.findViewById(R.id.label);
        labelView.setText(item.getLabel());

        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, item.getOptions());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // Must come before setOnItemSelectedListener so the listener's starting position matches
        // the preset selection.
        spinner.setSelection(item.getSelectedIndex());
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener());
    }
}
