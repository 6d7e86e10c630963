// Stand-in for Google Play services' Drive API: a file store in the app's files dir
// (files/drive-standin). Each file is kept as <id> (its bytes) and <id>.properties (title, MIME
// type, modified date); a file is there while its properties are.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveApi {
    private static final String PROPERTIES = ".properties";

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    /** Empty contents that keep what is written to them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new Status(Status.SUCCESS), new DriveContents(new byte[0])));
    }

    /** The stored files that match, in the query's sort order. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        try {
            // Lists and filters the store right when query is called, where the real API answers
            // from the Drive service.
            MetadataBuffer buffer = new MetadataBuffer(query.select(list(client)));
            return new PendingResult<>(new MetadataBufferResult(new Status(Status.SUCCESS), buffer));
        } catch (IOException e) {
            return new PendingResult<>(new MetadataBufferResult(new Status(Status.INTERNAL_ERROR), null));
        }
    }

    /** The store has one folder, holding every file. */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder();
    }

    /** The store is local, so it is always in sync. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    private static File folder(GoogleApiClient client) {
        File folder = new File(client.getContext().getFilesDir(), "drive-standin");
        folder.mkdirs();
        return folder;
    }

    static DriveId create(GoogleApiClient client, MetadataChangeSet changeSet, byte[] bytes) throws IOException {
        // A random UUID made on the device serves as the resource id, where the real API gets its
        // ids from the Drive server.
        String resourceId = UUID.randomUUID().toString();
        File folder = folder(client);
        try (OutputStream out = new FileOutputStream(new File(folder, resourceId))) {
            out.write(bytes);
        }
        Properties properties = new Properties();
        properties.setProperty("title", changeSet.getTitle());
        properties.setProperty("mimeType", changeSet.getMimeType());
        properties.setProperty("modified", Long.toString(System.currentTimeMillis()));
        // Written after the bytes, since list sees a file only by its properties: bytes that fail
        // to write never show up.
        try (OutputStream out = new FileOutputStream(new File(folder, resourceId + PROPERTIES))) {
            properties.store(out, null);
        }
        return new DriveId(resourceId);
    }

    static List<Metadata> list(GoogleApiClient client) throws IOException {
        List<Metadata> files = new ArrayList<>();
        for (File file : folder(client).listFiles()) {
            String name = file.getName();
            if (!name.endsWith(PROPERTIES)) {
                continue;
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            DriveId driveId = new DriveId(name.substring(0, name.length() - PROPERTIES.length()));
            files.add(new Metadata(driveId, properties.getProperty("title"),
                    new Date(Long.parseLong(properties.getProperty("modified")))));
        }
        return files;
    }

    static byte[] read(GoogleApiClient client, DriveId driveId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(new File(folder(client), driveId.resourceId))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        return bytes.toByteArray();
    }

    static boolean delete(GoogleApiClient client, DriveId driveId) {
        File folder = folder(client);
        // Removed first, so the file leaves list even if its bytes stay; only this removal decides
        // the result.
        boolean deleted = new File(folder, driveId.resourceId + PROPERTIES).delete();
        new File(folder, driveId.resourceId).delete();
        return deleted;
    }
}
