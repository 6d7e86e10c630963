/*
 * Checks the statistics tab's history grid by drawing HistoryView onto a recording Canvas and
 * decoding each drawn rectangle back to a grid cell. A Paint shadow gives text non-empty bounds,
 * and the clock is fixed to a day in January 2024, then reset after each test. Periods are stored
 * before the main screen starts. The test then compares the marked cells for the current year (one
 * recorded day and a year of predictions) and, after picking the selector's second year, last
 * year's recorded days with no predictions.
 */
package com.ralrolia.period.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.MainFragment;
import com.ralrolia.period.fragments.statistics.StatisticsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Config(shadows = HistoryViewTest.TextBoundsPaint.class)
public class HistoryViewTest extends AppTestBase {
    /** The legacy Paint leaves text bounds empty, so HistoryView's text fitting would never end. */
    @Implements(Paint.class)
    public static class TextBoundsPaint extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // Width is half the text size per character and height is the text size; for example,
            // 4 characters at size 20 give a 40 by 20 box.
            bounds.set(0, 0, (int) getTextSize() * (end - start) / 2, (int) getTextSize());
        }
    }

    @After
    public void realClock() {
        // Any test that fixes the clock relies on this to restore the real one; otherwise later
        // tests would see the fixed day.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Days of "yyyy-MM-dd" or "yyyy-MM-dd/MM-dd" spans. */
    public static TreeSet<LocalDate> days(String... spans) {
        TreeSet<LocalDate> set = new TreeSet<>();
        for (String span : spans) {
            String[] ends = span.split("/");
            LocalDate d = LocalDate.parse(ends[0]);
            // The end of a span takes the start's year, so "2023-12-28/12-31" covers December 28
            // to 31 of 2023, and a span written across a year end adds no days.
            LocalDate last = ends.length > 1 ? LocalDate.parse(d.getYear() + "-" + ends[1]) : d;
            for (; !d.isAfter(last); d = d.plusDays(1)) {
                set.add(d);
            }
        }
        return set;
    }

    public static List<String> cells(Collection<LocalDate> dates) {
        List<String> out = new ArrayList<>();
        for (LocalDate d : dates) {
            // Formats each date like the decoded grid cells, month then day without zero padding,
            // for example "1-25".
            out.add(d.getMonthOfYear() + "-" + d.getDayOfMonth());
        }
        return out;
    }

    /**
     * Draws the view and reads back the marked cells as "month-day" (column-row of the grid):
     * first those in the recorded colour, then the others (predicted).
     */
    public static List<List<String>> cells(HistoryView view) {
        final int recorded = ContextCompat.getColor(view.getContext(), R.color.primary);
        final List<List<String>> out = Arrays.asList(new ArrayList<String>(), new ArrayList<String>());
        // A cell of width w gets a mark of width w/2 starting at index·w + w/4, so left/(2·mark
        // width) − 0.25 gives the index. For example, column 3 with w 40 has left 130 and mark
        // width 20, and 130/40 − 0.25 = 3. Primary-coloured marks go to the first list and all
        // others to the second.
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // A mark spans the middle half of its cell.
                out.get(paint.getColor() == recorded ? 0 : 1).add(Math.round(left / (2 * (right - left)) - 0.25f)
                        + "-" + Math.round(top / (2 * (bottom - top)) - 0.25f));
            }
        });
        return out;
    }

    @Test
    public void cellsOfTheChosenYearAreMarked() {
        // Fixing the clock on January 10, 2024 makes 2024 the current year, so predictions count
        // from the period starting December 28.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 1, 10).toDateTimeAtStartOfDay().getMillis());
        store().setSettingsConfigured(true);
        store().setCycleLength(28);
        store().setMenstruationLength(7);
        store().setPeriods(days("2023-12-28/12-31", "2024-01-01"));
        MainFragment main = (MainFragment) fragmentIn(startMain(), R.id.main_container);
        ((android.support.design.widget.TabLayout) main.getView().findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        View tab = main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatisticsFragment).findFirst().get().getView();
        HistoryView view = tab.findViewById(R.id.history_view);

        // This year: January 1 recorded; predictions every 28 days from January 25, the last one
        // (December 26 - January 1) cut at the year's end.
        List<List<String>> marked = cells(view);
        // Of the December 28 to January 1 period, only January 1 falls in 2024, so it is the
        // single recorded cell.
        assertEquals(Arrays.asList("1-1"), marked.get(0));
        // 13 predicted periods of 7 days (the menstruation length) would make 91 cells. The last
        // one, December 26 to January 1, loses its day in the next year, leaving 90.
        assertEquals(13 * 7 - 1, marked.get(1).size());
        // January 25 is December 28 plus 28 days. Its 7 days run to January 31 at index 6, and the
        // next prediction starts 28 days later, on February 22, at index 7.
        assertEquals(Arrays.asList("1-25", "1-31", "2-22"), Arrays.asList(marked.get(1).get(0), marked.get(1).get(6), marked.get(1).get(7)));
        assertEquals("12-31", marked.get(1).get(89));

        // The selector's second year shows last year's days and no predictions.
        ViewGroup selector = tab.findViewById(R.id.history_year_selector);
        selector.getChildAt(1).performClick();
        // In 2023 only December 28 to 31 are recorded, and the predicted list stays empty for that
        // past year.
        assertEquals(Arrays.asList(Arrays.asList("12-28", "12-29", "12-30", "12-31"), Arrays.asList()), cells(view));
    }
}
