// Stand-in for Google Play services' Drive file: a file of the store in the app's files dir (see
// DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    public interface DownloadProgressListener {
    }

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(DriveApi.delete(client, driveId) ? Status.SUCCESS : Status.INTERNAL_ERROR));
    }

    /** Contents holding the stored bytes; the store is local, so no progress is reported. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        try {
            DriveContents contents = new DriveContents(DriveApi.read(client, driveId));
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.SUCCESS), contents));
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.INTERNAL_ERROR), null));
        }
    }
}
