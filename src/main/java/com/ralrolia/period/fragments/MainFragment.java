package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.R;
import com.ralrolia.period.fragments.backup.SettingsFragment;
import com.ralrolia.period.fragments.calendar.CalendarFragment;
import com.ralrolia.period.fragments.statistics.StatisticsFragment;
import com.ralrolia.period.fragments.timeline.TimelineFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends i implements StatisticsFragment.StatisticsListener,
        TimelineFragment.TimelineActionListener {
    public static final String TAG = MainFragment.class.getCanonicalName();

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;

    private CalendarFragment calendarFragment;
    private RateAppFragment navigationTracker;

    /**
     * Holds the page being left when a new one is selected. Starts at 0, the calendar.
     */
    private Integer currentTab = 0;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        calendarFragment = new CalendarFragment();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        final TabPageChangeListener pageChangeListener = new TabPageChangeListener();
        viewPager.a(pageChangeListener);
        tabs.setupWithViewPager(viewPager);
        // The result is kept for the rating prompt when leaving page 2.
        navigationTracker = RateAppFragment.show7(m());

        applyTabIcons();
        // The calendar page is always the page shown first.
        showCalendarTab();

        return view;
    }

    private void showCalendarTab() {
        viewPager.setCurrentItem(0);
    }

    private void applyTabIcons() {
        // Icons are set by index and only when there are exactly four tabs, matching the order in
        // createPagerAdapter.
        if (tabs != null && tabs.getTabCount() == 4) {
            tabs.a(0).b(R.drawable.ic_today_white_color);
            tabs.a(1).b(R.drawable.ic_subject_white_24dp);
            tabs.a(2).b(R.drawable.ic_timeline_white_24dp);
            tabs.a(3).b(R.drawable.ic_settings_white_color);
        }
    }

    private MainPagerAdapter createPagerAdapter() {
        // Page order fixes the indexes used here and in TabPageChangeListener: 0 calendar, 1
        // timeline, 2 statistics, 3 settings.
        MainPagerAdapter result = new MainPagerAdapter(m());
        result.addFragment(calendarFragment);
        result.addFragment(new TimelineFragment());
        result.addFragment(new StatisticsFragment());
        result.addFragment(new SettingsFragment());
        return result;
    }

    @Override
    public void onCalendarClick() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onHelpRequested() {
        viewPager.setCurrentItem(0);
        // Switches to the calendar first, so the help shows over that page.
        showHelpDialog();
    }

    private void showHelpDialog() {
        android.support.v7.a.c.a_2 builder = new android.support.v7.a.c.a_2(i());
        builder.b(a(R.string.calendar_help_notes))
                .a(a(R.string.app_ok), null);
        builder.b().show();
    }

    public void refreshCalendar() {
        // Null until the view has been built. Only the usage dialog is shown; nothing is reloaded.
        if (calendarFragment != null) {
            calendarFragment.showUsageDialog();
        }
    }

    @Override
    public void f() {
        super.f();
        viewPager.b();
    }

    private static class MainPagerAdapter extends p {
        private final List<i> fragments = new ArrayList<i>();

        public MainPagerAdapter(n fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public i a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        public void addFragment(i fragment) {
            fragments.add(fragment);
        }

        @Override
        public CharSequence c(int position) {
            // No page titles; the tabs show only the icons from applyTabIcons.
            return null;
        }
    }

    private class TabPageChangeListener implements ViewPager.f {

        @Override
        public void b(int position) {
            // Actions depend on the page being left. Leaving the timeline clears its search.
            if (currentTab != null && currentTab == 1) {
                ((TimelineFragment) pagerAdapter.a(currentTab)).clearSearch();
            }
            if (currentTab != null && currentTab == 2) {
                // Leaving page 2 may prompt for a rating, under the label "historyFragment".
                navigationTracker.promptIfEligible("historyFragment");
            }
            // Updated last so the checks above still see the old page.
            currentTab = position;
        }

        @Override
        public void a(int state) {
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
