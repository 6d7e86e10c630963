/*
 * Hosts the four main pages (calendar, timeline, statistics and settings) in a ViewPager tied to a
 * TabLayout. A RateAppFragment is attached as a child. TabPageChangeListener reacts to the page
 * being left: it hides the timeline's search keyboard, or offers the rating prompt after the
 * statistics page. The timeline and statistics callbacks switch the pager back to the calendar
 * page.
 */
package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class MainFragment extends Fragment implements StatisticsFragment.StatisticsListener,
        TimelineFragment.TimelineActionListener {
    public static final String TAG = MainFragment.class.getCanonicalName();

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;

    private CalendarFragment calendarFragment;
    private RateAppFragment rateAppFragment;

    /**
     * Starts at 0 to match the calendar page, which is selected when the view is created.
     */
    private Integer currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // Kept in a field so showCalendarUsageDialog can reach the calendar page.
        calendarFragment = new CalendarFragment();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        final TabPageChangeListener pageChangeListener = new TabPageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Tabs are built from the adapter. getPageTitle returns null, so the tabs carry icons
        // only, and those are applied afterward.
        tabs.setupWithViewPager(viewPager);
        rateAppFragment = RateAppFragment.show(getChildFragmentManager());

        applyTabIcons();
        showCalendarTab();

        return view;
    }

    private void showCalendarTab() {
        viewPager.setCurrentItem(0);
    }

    private void applyTabIcons() {
        // Icons are applied only when exactly four tabs exist, matching the four fragments in the
        // adapter.
        if (tabs != null && tabs.getTabCount() == 4) {
            tabs.getTabAt(0).setIcon(R.drawable.ic_today_white_color);
            tabs.getTabAt(1).setIcon(R.drawable.ic_subject_white_24dp);
            tabs.getTabAt(2).setIcon(R.drawable.ic_timeline_white_24dp);
            tabs.getTabAt(3).setIcon(R.drawable.ic_settings_white_color);
        }
    }

    private MainPagerAdapter createPagerAdapter() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        MainPagerAdapter result = new MainPagerAdapter(getChildFragmentManager());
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
    public void onNextClicked() {
        // Switches to the calendar before showing the help text.
        viewPager.setCurrentItem(0);
        showHelpDialog();
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.calendar_help_notes))
                .setPositiveButton(getString(R.string.app_ok), null);
        builder.create().show();
    }

    public void showCalendarUsageDialog() {
        if (calendarFragment != null) {
            calendarFragment.showUsageDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed so a recreated view does not stack another TabPageChangeListener
        // onto the pager.
        viewPager.clearOnPageChangeListeners();
    }

    private static class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position matches the order of the addFragment calls: calendar 0, timeline 1,
            // statistics 2, settings 3.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Actions depend on the page being left. Leaving the timeline hides its search keyboard.
            if (currentTab != null && currentTab == 1) {
                ((TimelineFragment) pagerAdapter.getItem(currentTab)).hideSearchKeyboard();
            }
            // Leaving page 2, the statistics page, asks the rating fragment to prompt, with the
            // string passed exactly as given.
            if (currentTab != null && currentTab == 2) {
                rateAppFragment.promptIfEligible("historyFragment");
            }
            // The new page is recorded only after the old one has been handled, so the next change
            // sees what was left.
            currentTab = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
