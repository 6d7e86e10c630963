/*
 * Restores saved settings from a Drive file: after a connection is requested through the base
 * fragment, performDriveOperation starts a title query for "backup.txt", and two chained
 * asynchronous callbacks open the newest match and deserialize it. The query callback hands off to
 * the contents callback only on success, so each run ends in exactly one of onDriveError or
 * finishSuccess. The settings field is assigned in onCreate, so the fragment must be created
 * before any restore reaches the contents callback.
 */
package com.ralrolia.period.services.backup;

import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.ralrolia.period.services.SettingsStore;

import java.io.ObjectInputStream;
import java.util.Map;

public class DriveBackup extends DriveBaseFragment {
    private SettingsStore settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsStore.getInstance(getContext());
    }

    public void connect(DriveOperationListener listener) {
        requestConnection(listener);
    }

    @Override
    protected void performDriveOperation() {
        restoreBackup("backup.txt");
    }

    public void restoreBackup(String fileName) {
        // Sorting newest-first by modified date means index 0 of the result buffer is the most
        // recently changed file with this title when several share it.
        SortOrder sortOrder = new SortOrder.Builder().addSortDescending(com.google.android.gms.drive.query.SortableField.MODIFIED_DATE).build();
        Query query = new Query.Builder()
                .addFilter(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, fileName))
                .setSortOrder(sortOrder)
                .build();
        com.google.android.gms.drive.Drive.DriveApi.getRootFolder(googleApiClient)
                .queryChildren(googleApiClient, query)
                .setResultCallback(queryCallback());
    }

    private ResultCallback<? super com.google.android.gms.drive.DriveApi.MetadataBufferResult> queryCallback() {
        return new ResultCallback<com.google.android.gms.drive.DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.MetadataBufferResult result) {
                // A failed query and an empty result both report onDriveError with no exception,
                // so a listener can't tell the two cases apart from the argument.
                if (!result.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }
                MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                if (metadataBuffer.getCount() < 1) {
                    onDriveError(null);
                    return;
                }
                // Only the first, newest entry is opened, read-only, and its contents are passed
                // on to contentsCallback.
                metadataBuffer.get(0)
                        .getDriveId().asDriveFile()
                        .open(googleApiClient, DriveFile.MODE_READ_ONLY, null)
                        .setResultCallback(contentsCallback());
            }
        };
    }

    private ResultCallback<? super com.google.android.gms.drive.DriveApi.DriveContentsResult> contentsCallback() {
        return new ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {
                if (!result.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }
                com.google.android.gms.drive.DriveContents contents = result.getDriveContents();
                try {
                    // The file is expected to hold one Java-serialized Map of preference keys to
                    // values, which is handed whole to restorePreferences.
                    ObjectInputStream is = new ObjectInputStream(contents.getInputStream());
                    Map<String, Object> preferences = (Map<String, Object>) is.readObject();
                    settings.restorePreferences(preferences);
                    finishSuccess();
                } catch (Exception e) {
                    onDriveError(e);
                }
            }
        };
    }
}
