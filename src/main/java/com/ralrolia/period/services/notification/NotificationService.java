/*
 * Runs as an IntentService, so onHandleIntent works on a background thread and picks at most one
 * reminder text for today. getNotificationText checks the cases in a fixed priority: upcoming
 * period, then period delay, then fertility start, then ovulation. An empty string means nothing
 * applies. The last-notification date in SettingsStore limits posting to once per calendar day,
 * however often the service is started.
 */
package com.ralrolia.period.services.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.R;
import com.ralrolia.period.services.FeatureFlag;
import com.ralrolia.period.services.SettingsStore;

import java.util.List;
import java.util.SortedSet;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;

public class NotificationService extends IntentService {
    private Context context;

    public NotificationService() {
        super("notificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SettingsStore settings = SettingsStore.getInstance(getApplicationContext());
        NotificationHelper notificationHelper = new NotificationHelper(this.getApplication());

        LocalDate today = new LocalDate();

        String notificationText = getNotificationText(settings);

        // Both an empty text and an earlier post today skip posting, and the date is stored only
        // after showNotification returns.
        if(!notificationText.isEmpty() && !today.equals(settings.getLastNotificationDate())) {
            notificationHelper.showNotification(notificationText);
            settings.setLastNotificationDate(today);
        }
    }

    /**
     * Returns the first text that applies, or "" when there are no recorded periods, no
     * prediction, or no enabled case matches.
     */
    public String getNotificationText(SettingsStore periodStore) {
        SortedSet<LocalDate> periods = periodStore.getPeriods();

        if (periods.isEmpty()) {
            return "";
        }

        LocalDate today = new LocalDate();

        Integer daysUntilNextPeriod = PeriodCalculator.daysUntilNextPeriod(periodStore, today);
        if (daysUntilNextPeriod == null) {
            return "";
        }

        // The reminder fires only when the next period is exactly 1 or 5 days away; on 2 to 4 days
        // the later checks still run.
        if (periodStore.isPeriodNotificationEnabled() &&
                (daysUntilNextPeriod == 1 || daysUntilNextPeriod == 5)) {
            return getNextPeriodText(daysUntilNextPeriod);
        }

        // A negative count means the predicted start has already passed; only the first three days
        // late give a text, e.g. -2 shows the delay text for 2 days.
        if (periodStore.isPeriodDelayNotificationEnabled() && daysUntilNextPeriod < 0 && daysUntilNextPeriod >= -3) {
            return getDelayText(daysUntilNextPeriod);
        }

        // Fertility texts are considered only while fewer than one cycle length of days has passed
        // since the latest recorded period. For example, with a 28-day cycle, 30 days after the
        // last start nothing past this point is checked.
        if (periodStore.isFeatureEnabled(FeatureFlag.FERTILITY)
                && Days.daysBetween((ReadablePartial) periods.last(), today).getDays() < periodStore.getCycleLength()) {
            // Asking for windows from today to today returns the windows that touch today; the
            // checks below act only when exactly one is found.
            List<PeriodCalculator.DateRange<LocalDate, LocalDate>> firstRanges =
                    PeriodCalculator.getFertileWindows(periodStore, today, today);
            if (periodStore.isFertilityNotificationEnabled() && firstRanges.size() == 1 && today.equals(firstRanges.get(0).getStart())) {
                return getString(R.string.notifications_fertility);
            }

            // Ovulation is taken as the day before the window's end date, so the ovulation text
            // fires on that day only.
            if (periodStore.isOvulationNotificationEnabled() && firstRanges.size() == 1 && today.equals(firstRanges.get(0).getEnd().minusDays(1))) {
                return getString(R.string.notifications_ovulation);
            }
        }

        return "";
    }

    private String getNextPeriodText(int daysUntilNextPeriod) {
        return getResources().getQuantityString(R.plurals.statusNextPeriodNumberOfDays, daysUntilNextPeriod, daysUntilNextPeriod);
    }

    private String getDelayText(int daysUntilNextPeriod) {
        // The count is negated so the plural picks the right form, e.g. -3 becomes 3 days.
        int delay = -daysUntilNextPeriod;
        return getResources().getQuantityString(R.plurals.statusDelayNumberOfDays, delay, delay);
    }
}
