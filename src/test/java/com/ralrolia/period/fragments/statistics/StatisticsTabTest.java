/*
 * Opens the statistics tab of the running app on a fixed day and reads back what it draws. That
 * includes the average texts, the bar and line chart data, the history view's marked cells and the
 * no-data states. openStatisticsTab pins Joda's clock, sets a 28-day cycle and a 5-day period,
 * selects tab index 2 and finds the StatisticsFragment among MainFragment's children. The @After
 * hook returns Joda to the system clock so later tests see real time. HistoryViewTest's
 * TextBoundsPaint shadow is installed for every test in the class.
 */
package com.ralrolia.period.fragments.statistics;

import static com.ralrolia.period.views.HistoryViewTest.cells;
import static com.ralrolia.period.views.HistoryViewTest.days;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.MainFragment;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.views.HistoryView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = com.ralrolia.period.views.HistoryViewTest.TextBoundsPaint.class)
public class StatisticsTabTest extends AppTestBase {
    /**
     * Kept from the last opened tab so a test can check which tab the calendar button selects.
     */
    private TabLayout tabs;

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Starts the app on the given day and opens the statistics tab as a user does. */
    View openStatisticsTab(LocalDate today) {
        // Pins the clock to noon of the given day: 12 × 3,600,000 ms is twelve hours after the
        // start of the day.
        DateTimeUtils.setCurrentMillisFixed(today.toDateTimeAtStartOfDay().getMillis() + 12 * 3600000L);
        store().setSettingsConfigured(true);
        store().setCycleLength(28);
        store().setMenstruationLength(5);
        MainFragment main = (MainFragment) fragmentIn(startMain(), R.id.main_container);
        tabs = main.getView().findViewById(R.id.tabs);
        // Index 2 is the statistics tab; idle lets the pager create and show its fragment.
        tabs.getTabAt(2).select();
        idle();
        // Other tabs' fragments are children too, so only the StatisticsFragment is kept; get()
        // throws if none was created.
        return main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatisticsFragment).findFirst().get().getView();
    }

    static String text(View root, int container, int id) {
        return ((TextView) root.findViewById(container).findViewById(id)).getText().toString();
    }

    /** Each data set's values, then the x labels. */
    static List<Object> chart(View root, int id) {
        List<Object> out = new ArrayList<>();
        for (IDataSet<?> set : ((BarLineChartBase<?>) root.findViewById(id)).getData().getDataSets()) {
            List<Integer> values = new ArrayList<>();
            for (int i = 0; i < set.getEntryCount(); i++) {
                // Entry values are cast to int, so any fraction is cut off.
                values.add((int) set.getEntryForIndex(i).getVal());
            }
            out.add(values);
        }
        // The x labels come after the data sets, so the list holds one entry per data set plus the
        // labels last.
        out.add(((BarLineChartBase<?>) root.findViewById(id)).getData().getXVals());
        return out;
    }

    @Test
    public void statisticsTabShowsAveragesChartsAndHistory() {
        store().setPeriods(days("2024-03-01/03-05", "2024-03-29/04-02", "2024-04-27/05-02", "2024-05-26/05-30"));
        store().setIntimacies(days("2024-03-10", "2024-05-03", "2024-05-20", "2024-06-01"));
        View tab = openStatisticsTab(new LocalDate(2024, 6, 20));

        // Cycles 28, 29, 29 and the open one up to today (26 days); periods 5, 5, 6, 5.
        assertEquals("\u2248 29", text(tab, R.id.period_statistics_container, R.id.chart_left_value));
        // (5 + 5 + 6 + 5) / 4 = 5.25, which rounds to 5.
        assertEquals("\u2248 5", text(tab, R.id.period_statistics_container, R.id.chart_right_value));
        // The first set holds the four cycle lengths; the second holds the four period lengths
        // followed by -1, with nine entries, matching nine labels of which the last five are
        // blank.
        assertEquals("[[28, 29, 29, 26], [5, 5, 6, 5, -1, -1, -1, -1, -1], [Mar, Mar, Apr, May, , , , , ]]",
                chart(tab, R.id.bar_chart).toString());

        // Nine months October to June: 4 in all, 1 a month over March to June.
        assertEquals("4", text(tab, R.id.intimacy_statistics_container, R.id.chart_left_value));
        assertEquals("\u2248 1", text(tab, R.id.intimacy_statistics_container, R.id.chart_right_value));
        // One value per month: March 1, May 2 and June 1 make up the total of 4; the second data
        // set is empty.
        assertEquals("[[0, 0, 0, 0, 0, 1, 0, 2, 1], [], [Oct, Nov, Dec, Jan, Feb, Mar, Apr, May, Jun]]",
                chart(tab, R.id.line_chart_view).toString());

        List<List<String>> marked = cells((HistoryView) tab.findViewById(R.id.history_view));
        // The first list of marked cells matches the stored period days exactly.
        assertEquals(cells(store().getPeriods()), marked.get(0));
        // Predicted from June 23 every 28 days, five days each, up to December 8-12.
        assertEquals(35, marked.get(1).size());
        assertEquals("6-23", marked.get(1).get(0));
        assertEquals("12-12", marked.get(1).get(34));
        // With periods and intimacies present, the calendar button is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.calendar_fab).getVisibility());
    }

    @Test
    public void withoutDataTheTabShowsNoDataAndIsRebuiltOnChanges() {
        // With the intimacy feature off, the intimacy section is hidden entirely instead of
        // showing its no-data view.
        store().setFeatureEnabled(FeatureFlag.INTIMACY, false);
        View tab = openStatisticsTab(new LocalDate(2024, 6, 20));
        View period = tab.findViewById(R.id.period_statistics_container);
        View history = tab.findViewById(R.id.period_history_container);
        assertEquals(View.VISIBLE, period.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(View.GONE, period.findViewById(R.id.bar_chart).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.history_view_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.intimacy_statistics_container).getVisibility());

        // The store is changed while the tab is on screen; after idle the same views show the new
        // data without reopening the tab.
        store().setPeriods(days("2024-06-01/06-04"));
        store().setFeatureEnabled(FeatureFlag.INTIMACY, true);
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bar_chart).getVisibility());
        // A single period gives no cycle, so the left value is "-", while June 1 to 4 counts as 4
        // days.
        assertEquals("-", text(tab, R.id.period_statistics_container, R.id.chart_left_value));
        assertEquals("\u2248 4", text(tab, R.id.period_statistics_container, R.id.chart_right_value));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.history_view_container).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.intimacy_statistics_container).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.intimacy_statistics_container)
                .findViewById(R.id.no_data_view).getVisibility());

        // Intimacies are still missing, so the calendar button shows and opens the calendar tab.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.calendar_fab).getVisibility());
        click(tab, R.id.calendar_fab);
        // The calendar tab is index 0.
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
