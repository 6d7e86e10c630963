// Stand-in for Google Play services' Drive contents: the bytes of a file of the store in the app's
// files dir, or the bytes written for a new one.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final byte[] stored;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(byte[] stored) {
        this.stored = stored;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(stored);
    }

    byte[] written() {
        return written.toByteArray();
    }
}
