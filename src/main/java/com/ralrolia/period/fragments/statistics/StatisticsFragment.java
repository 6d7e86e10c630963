/*
 * Hosts the period statistics, the history list and, behind the intimacy feature flag, the
 * intimacy statistics as child fragments. It also shows a calendar button while periods or
 * intimacies are missing. It registers with SettingsStore in onCreate and rebuilds the children on
 * every settings change through updateFragments, which needs the views found in onCreateView.
 * Button taps are passed to the parent fragment, which onAttach requires to implement
 * StatisticsListener.
 */
package com.ralrolia.period.fragments.statistics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.HistoryFragment;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;

public class StatisticsFragment extends Fragment implements SettingsStore.SettingsListener {
    private static final String TAG = StatisticsFragment.class.getCanonicalName();
    private SettingsStore service;
    private View calendarFab;
    private View statisticsList;
    private StatisticsListener listener;
    private View intimacyContainer;
    private Context context;
    private AnalyticsTracker analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        analytics = AnalyticsTracker.getInstance(context);
        service = SettingsStore.getInstance(getContext());
        service.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_fragment, container, false);
        calendarFab = view.findViewById(R.id.calendar_fab);
        statisticsList = view.findViewById(R.id.statistics_list);
        intimacyContainer = view.findViewById(R.id.intimacy_statistics_container);
        updateFragments();
        return view;
    }

    private void updateFragments() {
        // Skipped while the fragment is not added, because its fragment manager and resources are
        // then unavailable.
        if (isAdded()) {
            calendarFab.setOnClickListener(createCalendarClickListener());

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Each call puts fresh fragment instances into the containers, replacing the previous
            // ones in a single transaction.
            transaction.replace(R.id.period_statistics_container, new PeriodStatisticsFragment());
            transaction.replace(R.id.period_history_container, new HistoryFragment());
            if (service.isFeatureEnabled(FeatureFlag.INTIMACY)) {
                intimacyContainer.setVisibility(View.VISIBLE);
                transaction.replace(R.id.intimacy_statistics_container, new IntimacyStatisticsFragment());
            } else {
                intimacyContainer.setVisibility(View.GONE);
            }
            transaction.commit();
            updateFabVisibility();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // analytics is null until onCreate, and the hint may be set before that, so tracking only
        // happens once it exists.
        if (isVisibleToUser && analytics != null) {
            Log.i(TAG, "Show history fragment");
            analytics.trackScreen(ScreenName.HISTORY);
        }
    }

    @Override
    public void onSettingsChanged() {
        updateFragments();
    }

    private void updateFabVisibility() {
        if (calendarFab != null) {
            // The calendar button is shown while periods or intimacies are still missing
            boolean shouldShow = service.getPeriods().isEmpty() || service.getIntimacies().isEmpty();
            calendarFab.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            // Adds 80 dp of bottom padding while the button is visible, so the end of the list can
            // scroll clear of it.
            int bottomPadding = shouldShow ? (int) AppUtils.dpToPixels(80, getResources()) : 0;
            int px = (int) getResources().getDimension(R.dimen.calendar_container_margin_l_r);
            statisticsList.setPadding(px, 0, px, bottomPadding);

        }
        // Runs on every update, whether or not the button view exists.
        AppUtils.verifyInstallSource(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service.removeListener(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Casts the parent fragment; a parent of another type turns into a ClassCastException
            // whose message names that parent.
            listener = (StatisticsListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement StatisticsListener");
        }
    }

    private View.OnClickListener createCalendarClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCalendarClick();
            }
        };
    }

    /**
     * Implemented by the parent fragment; onCalendarClick is called from the calendar button's
     * click listener.
     */
    public interface StatisticsListener {
        void onCalendarClick();
    }

}
