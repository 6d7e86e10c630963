/*
 * Shows the current year and the two before it as a row of text items, with the current year
 * selected at first. A click restyles the old and new items, records the new index, logs the
 * change and tells the registered listener the chosen year. Clicking the item that is already
 * selected does nothing.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class HistoryYearSelectorView extends LinearLayout {

    private final AnalyticsTracker analytics;
    private List<TextView> yearViews = new ArrayList<>();
    private YearSelectedListener listener;
    /**
     * Index into yearViews; 0 is always the current year because the views are added newest first.
     */
    private int selectedIndex = 0;

    public interface YearSelectedListener {
        void onYearSelected(int year);
    }

    public HistoryYearSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        analytics = AnalyticsTracker.getInstance(context);
        LocalDate date = new LocalDate();
        int numYears = 3;
        for (int i = 0; i < numYears; i++) {
            int year = date.getYear();
            date = date.minusYears(1);
            // Each item gets its index i, which matches its position in yearViews because the view
            // is added to the list right after it is created.
            TextView yearView = createYearView(context, year, i);
            yearViews.add(yearView);
            addView(yearView);
        }
    }

    private TextView createYearView(Context context, final int year, final int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView view = (TextView) inflater.inflate(R.layout.history_year_selector_item, this, false);
        view.setText(String.valueOf(year));
        if (index == selectedIndex) {
            setSelectedStyle(view);
        } else {
            setUnselectedStyle(view);
        }
        // The click handler captures year and index, so the listener receives the year as it was
        // when the view was built.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == selectedIndex) {
                    return;
                }
                TextView previouslySelected = yearViews.get(selectedIndex);
                setUnselectedStyle(previouslySelected);
                TextView selected = yearViews.get(index);
                setSelectedStyle(selected);
                selectedIndex = index;
                analytics.logEventWithCategory("history_year_changed", "selected_year:" + selected.getText());

                // The listener is optional; the selection and its styling still change without
                // one.
                if (listener != null) {
                    listener.onYearSelected(year);
                }
            }
        });

        return view;
    }

    private void setUnselectedStyle(TextView view) {
        view.setTypeface(null, Typeface.ITALIC);
        view.setTextColor(getResources().getColor(android.R.color.black));
    }

    private void setSelectedStyle(TextView view) {
        view.setTypeface(null, Typeface.BOLD_ITALIC);
        view.setTextColor(getResources().getColor(R.color.primary_dark));
    }

    public void setHistoryYearSelectorViewCallback(YearSelectedListener listener) {
        this.listener = listener;
    }
}
