/*
 * An Android backup agent that saves all preferences as one Java-serialized map under the key
 * "AppStorage" and restores that map into SettingsStore. Restore reads through an
 * ObjectInputStream that resolves only listed collection, string and boxed-number classes, and
 * rejects any other class with InvalidClassException. Analytics events mark the start, finish or
 * failure of a restore. IOExceptions are logged to Crashlytics and rethrown to the framework.
 */
package com.ralrolia.period.services.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.crashlytics.android.Crashlytics;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyBackupAgent extends BackupAgent {
    /**
     * Each class descriptor in the stream is checked, including superclasses: Integer's descriptor
     * names Number as its parent, so Number must be listed for boxed numbers to load. A new stored
     * value type needs its class, and any serializable parent, added here or restores fail.
     */
    private static final Set<String> PREFERENCE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.TreeMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.util.TreeSet",
            "java.util.ArrayList",
            "java.lang.String",
            "java.lang.Boolean",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double",
            "java.lang.Number"));

    private static ObjectInputStream preferencesInputStream(InputStream source) throws IOException {
        return new ObjectInputStream(source) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Rejects the class before it is resolved, so an unlisted class is never loaded or
                // instantiated.
                if (!PREFERENCE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in preferences data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        ByteArrayOutputStream backupDataOutput;
        ObjectOutputStream out;
        byte[] buffer;

        // The returned instance is not used; the call only creates the tracker singleton if it
        // does not exist yet.
        AnalyticsTracker.getInstance(getApplicationContext());

        try {
            // Create buffer stream and data output stream for our data
            backupDataOutput = new ByteArrayOutputStream();
            out = new ObjectOutputStream(backupDataOutput);
            Map<String, ?> allPreferences = SettingsStore.getInstance(getApplicationContext()).getAllPreferences();
            // Uses the same serialization format as the file DriveBackupTask uploads.
            out.writeObject(allPreferences);
            out.flush();
            out.close();

            // Transform object to byte array
            buffer = backupDataOutput.toByteArray();
            // Send the backup data
            String key = "AppStorage";
            // A single entity whose declared size equals the number of bytes written next.
            data.writeEntityHeader(key, buffer.length);
            data.writeEntityData(buffer, buffer.length);
        } catch (IOException e) {
            Crashlytics.logException(e);
            // Rethrown so the backup framework sees that this backup failed.
            throw e;
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());

        // Note that this read only data written in the backup above
        try {
            analytics.logEvent("automatic_restore_started");

            SettingsStore store = SettingsStore.getInstance(getApplicationContext());

            // data.readNextHeader returns false at the end of backup
            if (data.readNextHeader() == true) {
                String key = data.getKey();

                // Any other key is skipped silently, and "automatic_restore_finished" is still
                // logged.
                if (key.equals("AppStorage")) {
                    int len = data.getDataSize();
                    byte[] dataBuffer = new byte[len];
                    data.readEntityData(dataBuffer, 0, len);
                    ObjectInputStream in = preferencesInputStream(new ByteArrayInputStream(dataBuffer));
                    @SuppressWarnings("unchecked")
                    Map<String, ?> allPrefs = (Map<String, ?>) in.readObject();
                    // The whole deserialized map is passed to SettingsStore in one call.
                    store.restorePreferences(allPrefs);
                }
            }

            analytics.logEvent("automatic_restore_finished");
        } catch (ClassNotFoundException e) {
            // Logged as a failure but not rethrown. A class rejected by the filter arrives as
            // InvalidClassException, which is an IOException, so it goes to the branch below and
            // is rethrown.
            Crashlytics.logException(e);
            analytics.logEvent("automatic_restore_failed");
        } catch (IOException e) {
            Crashlytics.logException(e);
            analytics.logEvent("automatic_restore_failed");
            throw e;
        }
    }
}
