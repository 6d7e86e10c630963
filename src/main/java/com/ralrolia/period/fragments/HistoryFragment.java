/*
 * Shows the period history, or a no-data view when nothing is recorded. The fragment registers
 * with SettingsStore in onCreate and unregisters in onDestroy. Every settings change, and each
 * view creation, goes through refresh, which switches between the two views. Year selections from
 * the selector view are passed to the HistoryView.
 */
package com.ralrolia.period.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;
import com.ralrolia.period.views.HistoryView;
import com.ralrolia.period.views.HistoryYearSelectorView;

import org.joda.time.LocalDate;

import java.util.NavigableSet;

public class HistoryFragment extends Fragment implements SettingsStore.SettingsListener, HistoryYearSelectorView.YearSelectedListener {
    public static final String TAG = HistoryFragment.class.getCanonicalName();
    private SettingsStore periodService;
    private AnalyticsTracker analytics;
    private View noDataView;
    private ViewGroup container;
    private HistoryView historyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getActivity().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(applicationContext);
        periodService = SettingsStore.getInstance(applicationContext);

        // The registration lasts for the fragment's whole lifetime, not just its view's, so
        // onSettingsChanged can arrive when no view exists.
        periodService.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.history_fragment, container, false);

        noDataView = root.findViewById(R.id.no_data_view);
        this.container = (ViewGroup) root.findViewById(R.id.history_view_container);
        historyView = (HistoryView) this.container.findViewById(R.id.history_view);

        HistoryYearSelectorView historyYearSelectorView = (HistoryYearSelectorView) root.findViewById(R.id.history_year_selector);
        historyYearSelectorView.setHistoryYearSelectorViewCallback(this);

        refresh();

        return root;
    }

    private void refresh() {
        // Before onCreateView these fields are still null, so a refresh at that point does
        // nothing.
        if (noDataView == null || container == null) {
            return;
        }
        NavigableSet<LocalDate> periods = periodService.getPeriods();
        if (periods.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            return;
        }
        noDataView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        // invalidate only requests a redraw, and nothing is handed to the view here.
        historyView.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreate, when analytics is still null, so the screen is
        // only tracked once it exists.
        if (isVisibleToUser && analytics != null) {
            Log.i(TAG, "Show history fragment");
            analytics.trackScreen(ScreenName.HISTORY);
        }
    }

    @Override
    public void onSettingsChanged() {
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        periodService.removeListener(this);
    }

    @Override
    public void onYearSelected(int year) {
        // Setting the year and then invalidating redraws the history for the chosen year.
        historyView.setYear(year);
        historyView.invalidate();
    }
}
