package com.ralrolia.period.services.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ao;
import android.support.v4.app.z;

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
        z.d builder = new z.d(application)
                .a(application.getString(R.string.app_name))
                .b(text)
                .b(application.getResources().getColor(R.color.primary))
                .a(R.drawable.ic_notifications)
                .c(text);

        Intent intent = new Intent(application, MainActivity.class);
        ao stackBuilder = ao.a(application);
        stackBuilder.a(MainActivity.class);
        stackBuilder.a(intent);
        PendingIntent resultPendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.a(resultPendingIntent);

        Notification notification = builder.a();

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, notification);

        analytics.logEventWithCategory("notificationSent", text);
    }
}
