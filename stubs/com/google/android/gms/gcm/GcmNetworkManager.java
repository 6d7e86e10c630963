// Stand-in for the GCM network manager: schedules a periodic task's service with the system
// AlarmManager.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {
    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    /**
     * An alarm that starts the task's service with its tag, first after one period and
     * then every period. Without updateCurrent, a task already scheduled under the tag is kept.
     */
    public void schedule(PeriodicTask task) {
        Intent intent = new Intent(context, task.service).putExtra(GcmTaskService.EXTRA_TAG, task.tag);
        if (!task.updateCurrent
                && PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long periodMillis = task.periodSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + periodMillis,
                periodMillis, operation);
    }
}
