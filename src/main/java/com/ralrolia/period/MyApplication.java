/*
 * Runs once when the process starts. It sets up Crashlytics, applies the stored locale, records
 * the install with analytics, and schedules two daily jobs: a backup through GcmNetworkManager and
 * an alarm that starts NotificationService.
 */
package com.ralrolia.period;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.ralrolia.period.services.LocaleManager;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.backup.BackupService;
import com.ralrolia.period.services.notification.NotificationService;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is set up first so that later steps, such as scheduleBackupTask, can log
        // failures to it.
        Fabric.with(this, new Crashlytics());
        LocaleManager.getInstance(this.getBaseContext()).applyLocale();
        AnalyticsTracker.getInstance(getApplicationContext()).trackInstall();
        this.scheduleBackupTask();
        this.scheduleNotifications();
    }

    // NotificationService runs once a day and posts at most one reminder a day.
    private void scheduleNotifications() {
        // Request code 0 and flags 0 give an equal PendingIntent on each start, so the repeating
        // alarm is replaced rather than stacked. The first run is due now, and RTC does not wake
        // the device.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void scheduleBackupTask() {
        try {
            // The period of 86400 s is one day, and the flex of 14400 s is four hours.
            // setUpdateCurrent replaces a task tagged "backup", and because the task is not
            // persisted it is scheduled again on each start.
            PeriodicTask periodicTask = new PeriodicTask.Builder()
                    .setService(BackupService.class)
                    .setPeriod(86400L)
                    .setFlex(14400L)
                    .setTag("backup")
                    .setPersisted(false)
                    .setRequiredNetwork(PeriodicTask.NETWORK_STATE_ANY)
                    .setRequiresCharging(false)
                    .setUpdateCurrent(true)
                    .build();
            GcmNetworkManager.getInstance(this).schedule(periodicTask);
        } catch (Throwable t) {
            // Any Throwable, Errors included, is logged, and app start continues.
            Crashlytics.logException(t);
        }
    }
}
