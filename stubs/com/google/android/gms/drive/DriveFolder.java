// Stand-in for Google Play services' Drive folder: the one folder of the file store in the app's
// files dir (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;

public class DriveFolder {
    DriveFolder() {
    }

    public static class DriveFileResult {
        private final Status status;
        private final DriveFile driveFile;

        DriveFileResult(Status status, DriveFile driveFile) {
            this.status = status;
            this.driveFile = driveFile;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return driveFile;
        }
    }

    /** Stores the title, MIME type and written bytes, stamped with the current time. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            DriveId driveId = DriveApi.create(client, changeSet, contents.written());
            return new PendingResult<>(new DriveFileResult(new Status(Status.SUCCESS), new DriveFile(driveId)));
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(new Status(Status.INTERNAL_ERROR), null));
        }
    }

    /** Every stored file is in this folder, so this is DriveApi's query. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return Drive.DriveApi.query(client, query);
    }
}
