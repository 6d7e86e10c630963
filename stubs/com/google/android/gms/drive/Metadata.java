// Stand-in for Google Play services' Drive metadata: what the store in the app's files dir keeps
// about one file.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;

    Metadata(DriveId driveId, String title, Date modifiedDate) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
