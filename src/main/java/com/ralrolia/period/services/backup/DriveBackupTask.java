/*
 * A headless fragment that uploads all stored preferences to Google Drive as a Java-serialized
 * "backup.txt" in the root folder, then deletes every other file with that title. Control passes
 * from startBackup through the base class's connection to performDriveOperation. From there it
 * runs newDriveContents, a background write and createFile, a title query, background deletion,
 * requestSync and finally finishSuccess. Any failed step calls onDriveError, which reports failure
 * and detaches the fragment. The fragment must be attached before startBackup, because store is
 * set in onCreate.
 */
package com.ralrolia.period.services.backup;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi.DriveContentsResult;
import com.google.android.gms.drive.DriveApi.MetadataBufferResult;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder.DriveFileResult;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.ralrolia.period.services.SettingsStore;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

public class DriveBackupTask extends DriveBaseFragment {
    private SettingsStore store;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // performDriveOperation reads this field, so attach must run before startBackup.
        store = SettingsStore.getInstance(getContext());
    }

    public void startBackup(DriveOperationListener listener) {
        requestConnection(listener);
    }

    @Override
    protected void performDriveOperation() {
        // The preference snapshot is taken once the connection is ready, not when startBackup is
        // called.
        createBackupFile(store.getAllPreferences(), "backup.txt");
    }

    private void createBackupFile(final Map<String, ?> data, final String fileName) {
        Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(new ResultCallback<DriveContentsResult>() {
            @Override
            public void onResult(DriveContentsResult result) {
                if (!result.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }

                DriveContents contents = result.getDriveContents();
                try {
                    // Errors during the actual write are caught and reported inside the background
                    // task.
                    writeBackupFile(data, contents, fileName);
                } catch (IOException e) {
                    onDriveError(e);
                }
            }
        });
    }

    private void writeBackupFile(final Map<String, ?> preferences, final DriveContents contents, final String fileName) throws IOException {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Uses the same Java serialization format as MyBackupAgent, so every value in
                    // the map must be Serializable.
                    ObjectOutputStream out = new ObjectOutputStream(contents.getOutputStream());
                    out.writeObject(preferences);
                    out.flush();
                    // The stream is closed before createFile hands the contents to Drive.
                    out.close();

                    // The title must match the "backup.txt" literal used by the cleanup query and
                    // by DriveRestoreFragment; changing one means changing all of them.
                    MetadataChangeSet metadata = new MetadataChangeSet.Builder().setMimeType("application/octet-stream").setTitle(fileName).build();
                    // Created in the root folder, which is the only folder DriveRestoreFragment
                    // searches.
                    Drive.DriveApi.getRootFolder(googleApiClient)
                            .createFile(googleApiClient, metadata, contents)
                            .setResultCallback(fileCreatedCallback());
                }
                catch (Exception e) {
                    onDriveError(e);
                }
                return null;
            }
        } .execute();
    }

    /**
     * This callback continues the chain. Once the file is created, it searches
     * for other backups and passes the new file's id along so that file is kept.
     */
    private ResultCallback<DriveFileResult> fileCreatedCallback() {
        return new ResultCallback<DriveFileResult>() {
            @Override
            public void onResult(DriveFileResult result) {
                if (!result.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }

                DriveId fileDriveId = result.getDriveFile().getDriveId();
                queryBackupFile(fileDriveId);
            }
        };
    }

    private void queryBackupFile(final DriveId savedFileDriveId) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "backup.txt"))
                .build();
        // This query is not limited to the root folder, so cleanup also covers same-titled files
        // elsewhere that the app's file scope can see.
        Drive.DriveApi.query(googleApiClient, query).setResultCallback(queryResultCallback(savedFileDriveId));
    }

    private ResultCallback<? super MetadataBufferResult> queryResultCallback(final DriveId savedFileDriveId) {
        return new ResultCallback<MetadataBufferResult>() {
            @Override
            public void onResult(MetadataBufferResult result) {
                if (!result.getStatus().isSuccess()) {
                    onDriveError(null);
                    return;
                }

                MetadataBuffer buffer = result.getMetadataBuffer();
                // Deletion runs off the main thread, because each delete blocks on await().
                deleteOtherBackups(buffer, savedFileDriveId).execute();
            }
        };
    }

    private AsyncTask<Void, Void, Boolean> deleteOtherBackups(final MetadataBuffer buffer, final DriveId savedFileDriveId) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // One failed delete makes the whole run report failure, even though the new file
                // is already saved.
                boolean success = true;
                for (int i = 0; i < buffer.getCount(); i++) {
                    final Metadata metadata = buffer.get(i);
                    // Do not delete newly saved file
                    if (!savedFileDriveId.equals(metadata.getDriveId())) {
                        com.google.android.gms.common.api.Status status = metadata.getDriveId().asDriveFile().delete(googleApiClient).await();
                        if (!status.getStatus().isSuccess()) {
                            success = false;
                        }
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // requestSync runs before finishSuccess, which then disconnects.
                    disconnectClient();
                }
                else {
                    onDriveError(null);
                }
            }
        };
    }

    private void disconnectClient() {
        Drive.DriveApi.requestSync(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // The sync status is ignored, so success is reported whatever it is.
                finishSuccess();
            }
        });
    }
}
