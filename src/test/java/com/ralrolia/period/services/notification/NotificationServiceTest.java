/*
 * Tests the daily reminder service in two ways. The first covers its notification text across the
 * cycle and under each on/off switch. The second checks that the scheduled alarm posts the
 * reminder once and records the day, so a second run on that day posts nothing. periodStarted
 * replaces the stored periods before each check. runDailyAlarm goes from the scheduled alarm to
 * the started intent and then to a service built and run by hand, in that order.
 */
package com.ralrolia.period.services.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.services.FeatureFlag;

import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationServiceTest extends AppTestBase {
    /** A 4-day period that started the given number of days ago (cycle 28). */
    private void periodStarted(int daysAgo) {
        TreeSet<LocalDate> days = new TreeSet<>();
        // The i <= daysAgo bound stops the period at today; for example, a period started 2 days
        // ago has 3 days (two ago, one ago, today) and none in the future.
        for (int i = 0; i < 4 && i <= daysAgo; i++) {
            days.add(new LocalDate().minusDays(daysAgo - i));
        }
        // Replaces the whole period set, so each call drops the earlier period instead of adding a
        // second one.
        store().setPeriods(days);
    }

    /** Fires the daily alarm MyApplication set and runs the service it starts. */
    private void runDailyAlarm() {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(NotificationService.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                alarms.fireAlarm(alarm);
                // Firing the alarm only queues the start: the intent is taken from the shadow
                // application, and the service is built and handleIntent is run by hand.
                Intent started = shadowOf(app()).getNextStartedService();
                Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
                return;
            }
        }
        throw new AssertionError("no daily alarm");
    }

    @Test
    public void dailyAlarmPostsTheReminderOncePerDay() {
        periodStarted(23);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        runDailyAlarm();
        // Started 23 days ago in a 28-day cycle, the next period is due 5 days ahead, which gives
        // this text on notification 1.
        assertEquals("Period in 5 days", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
        assertEquals(new LocalDate(), store().getLastNotificationDate());
        manager.cancelAll();
        runDailyAlarm();
        // The first notification was cancelled, so an empty manager after the second run shows
        // that the stored last notification date stopped a repeat.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationTextFollowsTheCycleAndTheSwitches() {
        NotificationService service = Robolectric.buildIntentService(NotificationService.class).create().get();
        // With no periods stored, the text is empty.
        assertEquals("", service.getNotificationText(store()));
        periodStarted(23);
        assertEquals("Period in 5 days", service.getNotificationText(store()));
        store().setPeriodNotificationEnabled(false);
        assertEquals("", service.getNotificationText(store()));
        store().setPeriodNotificationEnabled(true);
        periodStarted(27);
        assertEquals("Period in 1 day", service.getNotificationText(store()));
        periodStarted(24);
        // Of the days ahead tested, 5 and 1 give a reminder and 4 gives none.
        assertEquals("", service.getNotificationText(store()));
        periodStarted(29);
        assertEquals("Period late by 1 day", service.getNotificationText(store()));
        periodStarted(31);
        assertEquals("Period late by 3 days", service.getNotificationText(store()));
        store().setPeriodDelayNotificationEnabled(false);
        assertEquals("", service.getNotificationText(store()));
        periodStarted(32);
        store().setPeriodDelayNotificationEnabled(true);
        // Started 32 days ago, 4 days late, gives no text even with the delay switch back on,
        // while 1 and 3 days late did.
        assertEquals("", service.getNotificationText(store()));

        periodStarted(8);
        assertEquals("", service.getNotificationText(store()));
        store().setFertilityNotificationEnabled(true);
        store().setOvulationNotificationEnabled(true);
        // Day 8 of the cycle opens the fertile window and day 13 is ovulation. Both stay silent
        // until the fertility and ovulation switches are on, and day 12 between them gives
        // nothing.
        assertEquals("Your fertile window starts today", service.getNotificationText(store()));
        periodStarted(13);
        assertEquals("Today is your ovulation day", service.getNotificationText(store()));
        periodStarted(12);
        assertEquals("", service.getNotificationText(store()));
        periodStarted(8);
        // Turning off the FERTILITY feature flag silences the day-8 reminder even though its
        // switch is still on.
        store().setFeatureEnabled(FeatureFlag.FERTILITY, false);
        assertEquals("", service.getNotificationText(store()));
    }
}
