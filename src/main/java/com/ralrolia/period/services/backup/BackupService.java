/*
 * A scheduled GCM task that logs a trigger event and tells the Android backup framework that data
 * changed, so the system schedules a run of the app's backup agent.
 */
package com.ralrolia.period.services.backup;

import android.app.backup.BackupManager;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class BackupService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams params) {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());
        analytics.logEvent("automatic_backup_trigger");

        BackupManager backupManager = new BackupManager(this);
        backupManager.dataChanged();

        // 0 is GcmNetworkManager.RESULT_SUCCESS.
        return 0;
    }
}
