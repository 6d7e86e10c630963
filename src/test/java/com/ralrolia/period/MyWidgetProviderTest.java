/*
 * Tests the home-screen widget's two status lines, each a text with a coloured circle, as the
 * stored period moves through the cycle. periodStarted stores a period that began a given number
 * of days ago. shown reads the texts and the drawables' resource names from the view held by the
 * widget manager shadow. One test checks that stopping MainActivity refreshes an already placed
 * widget; the other calls onUpdate directly for each state.
 */
package com.ralrolia.period;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolia.period.services.FeatureFlag;

import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class MyWidgetProviderTest extends AppTestBase {
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app());
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    private void periodStarted(int daysAgo) {
        TreeSet<LocalDate> days = new TreeSet<>();
        // At most four consecutive days are stored, ending today when daysAgo is 3 or less. For
        // daysAgo 10 the days are 10, 9, 8 and 7 days ago.
        for (int i = 0; i < 4 && i <= daysAgo; i++) {
            days.add(new LocalDate().minusDays(daysAgo - i));
        }
        store().setPeriods(days);
    }

    /** The widget's current and next status: texts and the drawables of their images. */
    private String shown(int widgetId) {
        View view = widgets.getViewFor(widgetId);
        return ((TextView) view.findViewById(R.id.current_status)).getText() + " " + image(view, R.id.current_status_image)
                + ", " + ((TextView) view.findViewById(R.id.next_status)).getText() + " " + image(view, R.id.next_status_image);
    }

    private static String image(View view, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, and it is turned
        // into an entry name so assertions can compare names such as circle_red.
        return view.getResources().getResourceEntryName(shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private String update(int widgetId) {
        new MyWidgetProvider().onUpdate(app(), manager, new int[]{widgetId});
        return shown(widgetId);
    }

    @Test
    public void stoppingTheAppRefreshesThePlacedWidget() {
        store().setSettingsConfigured(true);
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
        assertEquals("Day - transparent_color, - transparent_color", shown(id));
        periodStarted(3);
        // No onUpdate call is made here, so the refresh can only come from pausing and stopping
        // MainActivity and then draining the looper.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idle();
        assertEquals("Day 4 circle_red, 5 days circle_yellow", shown(id));
    }

    @Test
    public void statusChoosesTextAndColour() {
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget);
        periodStarted(10);
        // Day 11 with 18 days to go places the next start on day 29, a 28-day cycle. On day 29 the
        // next period is due today, and by day 31 it is shown as delayed.
        assertEquals("Day 11 circle_yellow, 18 days circle_red", update(id));
        periodStarted(28);
        assertEquals("Day 29 circle_green, Today circle_red", update(id));
        periodStarted(30);
        assertEquals("Day 31 circle_green, Delayed circle_red", update(id));
        periodStarted(3);
        // With fertility disabled, day 11 shows green instead of the yellow seen earlier, while
        // day 4 stays red and the next-period circle is red in every case.
        store().setFeatureEnabled(FeatureFlag.FERTILITY, false);
        assertEquals("Day 4 circle_red, 25 days circle_red", update(id));
        periodStarted(10);
        assertEquals("Day 11 circle_green, 18 days circle_red", update(id));
    }
}
