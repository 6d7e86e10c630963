/*
 * Finds the most recently modified "backup.txt" in the Drive root folder and hands its metadata to
 * the caller; this class downloads nothing itself. After connecting, it syncs, queries the root's
 * children by title, newest first, and reports the first match. When nothing is found, the caller
 * gets onNoBackupFound and then onFailure through onDriveError; when a file is found, it gets
 * onBackupFound and then onSuccess.
 */
package com.ralrolia.period.services.backup;

import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi.MetadataBufferResult;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;

public class DriveRestoreFragment extends DriveBaseFragment {
    private RestoreListener restoreListener;

    public interface RestoreListener extends DriveOperationListener {
        void onBackupFound(Metadata file);
        void onNoBackupFound();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * restoreListener keeps the restore-specific type, while the base class holds the same object
     * as a plain DriveOperationListener.
     */
    public void startRestore(RestoreListener listener) {
        // Keeps the restore-specific type for onBackupFound and onNoBackupFound; the base class
        // gets the same object for onSuccess and onFailure.
        restoreListener = listener;
        requestConnection(restoreListener);
    }

    @Override
    protected void performDriveOperation() {
        // Syncs first so the query can see backups uploaded from other devices. The sync status is
        // ignored, and the query runs either way.
        Drive.DriveApi.requestSync(googleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status result) {
                        queryBackups();
                    }
                });
    }

    private void queryBackups() {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "backup.txt"))
                .setSortOrder(new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build())
                .build();

        // Searches only direct children of the root, which is where DriveBackupTask creates the
        // file.
        Drive.DriveApi.getRootFolder(googleApiClient)
                .queryChildren(googleApiClient, query)
                .setResultCallback(latestBackupCallback());
    }

    private ResultCallback<? super MetadataBufferResult> latestBackupCallback() {
        return new ResultCallback<MetadataBufferResult>() {
            @Override
            public void onResult(MetadataBufferResult metadataBufferResult) {
                if (!metadataBufferResult.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }

                MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                if (metadataBuffer.getCount() < 1) {
                    if (restoreListener != null) {
                        restoreListener.onNoBackupFound();
                    }
                    // An empty result reaches the caller twice: first onNoBackupFound, then
                    // onFailure.
                    onDriveError(null);
                } else {
                    // Only the newest match is reported, and any older ones are ignored.
                    Metadata metadata = metadataBuffer.get(0);
                    if (restoreListener != null) {
                        restoreListener.onBackupFound(metadata);
                    }
                    // onBackupFound is called before onSuccess.
                    finishSuccess();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base class clears its listener in super.onDestroy; this clears the restore-typed
        // reference to the same object.
        restoreListener = null;
    }
}
