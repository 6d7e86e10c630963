/*
 * Draws the home-screen widget for each id passed to onUpdate. A tap opens MainActivity, the
 * current text shows the cycle day, and the images and next text come from PeriodCalculator and
 * SettingsStore. When no next period is predicted, the next text stays "-" and both images stay
 * transparent. Otherwise the next status is: delayed (red) once today is past the predicted start,
 * an upcoming fertile window (yellow) if it comes no later than the period and the fertility
 * feature is on, and otherwise the days until the period (red).
 */
package com.ralrolia.period;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;

import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class MyWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; ++i) {
            this.updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        updateViews.setOnClickPendingIntent(R.id.app_widget, pendingIntent);
        SettingsStore dataStore = SettingsStore.getInstance(context);
        LocalDate today = new LocalDate();
        String nextStatusText = "-";
        int statusImageResId = R.color.transparent_color;
        // A null cycle day shows the widget_day_empty text.
        String currentStatusText = this.getDayNumberText(PeriodCalculator.getCycleDay(dataStore, today), context);
        Integer daysUntilNextPeriod = PeriodCalculator.daysUntilNextPeriod(dataStore, today);
        int currentStatusImage;
        if (daysUntilNextPeriod != null) {
            LocalDate lastPeriodStart = dataStore.getPeriods().last();
            // The prediction starts from whichever is later: today, or the date returned by
            // getPeriods().last().
            lastPeriodStart = AppUtils.maxDate(today, lastPeriodStart);
            LocalDate predictedStartDate = PeriodCalculator.getNextPeriodStart(dataStore, lastPeriodStart);
            // Only fertile windows within the next 100 days are considered.
            List<PeriodCalculator.DateRange<LocalDate, LocalDate>> fertileWindows = PeriodCalculator.getFertileWindows(dataStore, today, today.plusDays(100));
            currentStatusImage = this.getStatusIconResource(dataStore, fertileWindows);
            int daysUntilNextFertile = this.getDaysUntilNextFertileWindow(fertileWindows, today);
            if (this.isDelayed(predictedStartDate, today)) {
                nextStatusText = context.getString(R.string.widget_delayed);
                statusImageResId = R.drawable.circle_red;
            } else if (daysUntilNextFertile != 0 && daysUntilNextFertile <= daysUntilNextPeriod && dataStore.isFeatureEnabled(FeatureFlag.FERTILITY)) {
                statusImageResId = R.drawable.circle_yellow;
                nextStatusText = this.getDaysText(context, daysUntilNextFertile);
            } else {
                nextStatusText = this.getCycleStatusText(daysUntilNextPeriod, context);
                statusImageResId = R.drawable.circle_red;
            }
        } else {
            currentStatusImage = R.color.transparent_color;
        }

        updateViews.setTextViewText(R.id.next_status, nextStatusText);
        updateViews.setTextViewText(R.id.current_status, currentStatusText);
        updateViews.setImageViewResource(R.id.next_status_image, statusImageResId);
        updateViews.setImageViewResource(R.id.current_status_image, currentStatusImage);
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    private String getDaysText(Context context, int days) {
        return context.getResources().getQuantityString(R.plurals.widgetNumberOfDays, days, Integer.valueOf(days));
    }

    private String getCycleStatusText(Integer daysToNextPeriod, Context context) {
        // Zero days shows the "today" string, and any other count uses the plural day text.
        return daysToNextPeriod == 0?context.getString(R.string.widget_today):this.getDaysText(context, daysToNextPeriod.intValue());
    }

    private String getDayNumberText(Integer dayNumber, Context context) {
        // A non-null day number is placed into the widget_day_number format string.
        return dayNumber != null?String.format(context.getString(R.string.widget_day_number), new Object[]{dayNumber}):context.getString(R.string.widget_day_empty);
    }

    private int getStatusIconResource(SettingsStore dataStore, List<PeriodCalculator.DateRange<LocalDate, LocalDate>> fertileWindows) {
        LocalDate today = new LocalDate();
        // Red has priority when today is a stored period date. Yellow follows if today falls in
        // the first fertile window and the fertility feature is on. Green is shown otherwise.
        return dataStore.getPeriods().contains(today)?R.drawable.circle_red:(this.isTodayInRange(fertileWindows) && dataStore.isFeatureEnabled(FeatureFlag.FERTILITY)?R.drawable.circle_yellow:R.drawable.circle_green);
    }

    private boolean isTodayInRange(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> fertileWindows) {
        boolean isTodayFertile = false;

        // Only the first window is checked, and both of its ends count as inside.
        if(fertileWindows.size() > 0) {
            LocalDate today = new LocalDate();
            LocalDate fertilityStartDate = fertileWindows.get(0).getStart();
            LocalDate fertilityEndDate = fertileWindows.get(0).getEnd();
            isTodayFertile = !today.isBefore(fertilityStartDate) && !today.isAfter(fertilityEndDate);
        }

        return isTodayFertile;
    }

    private boolean isDelayed(LocalDate nextPeriodDate, LocalDate today) {
        return nextPeriodDate == null?false:today.isAfter(nextPeriodDate);
    }

    private int getDaysUntilNextFertileWindow(List<PeriodCalculator.DateRange<LocalDate, LocalDate>> ranges, LocalDate today) {
        // With no windows the result is -1.
        if(ranges.size() == 0) {
            return -1;
        } else {
            LocalDate startDate = ranges.get(0).getStart();
            // A first window that has already begun is passed over for the second. For example, if
            // it began 2 days ago and the next one starts in 18 days, the result is 18.
            if(startDate.isBefore(today)) {
                startDate = ranges.get(1).getStart();
            }

            return Days.daysBetween(today, startDate).getDays();
        }
    }
}
