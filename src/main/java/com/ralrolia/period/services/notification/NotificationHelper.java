/*
 * Posts the app's single reminder notification, which opens MainActivity when tapped, and logs
 * each posted text to analytics.
 */
package com.ralrolia.period.services.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class NotificationHelper {
    private final AnalyticsTracker analytics;
    private Application application;
    private NotificationManager notificationManager;

    public NotificationHelper(Application application) {
        this.application = application;
        analytics = AnalyticsTracker.getInstance(this.application.getApplicationContext());
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application)
                .setContentTitle(application.getString(R.string.app_name))
                .setContentText(text)
                .setColor(application.getResources().getColor(R.color.primary))
                .setSmallIcon(R.drawable.ic_notifications)
                .setTicker(text);

        Intent intent = new Intent(application, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity at the top of the task instead
        // of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);
        // The parent stack from the manifest is added first, so pressing Back from the opened
        // activity follows the app's declared hierarchy rather than leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // update its extras, instead of creating a new one each time.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();

        // The sound and vibration defaults are OR-ed onto the built notification, which keeps any
        // defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 1 means each new notification replaces the previous one rather than piling
        // up in the shade.
        notificationManager.notify(1, notification);

        analytics.logEventWithCategory("notificationSent", text);
    }
}
