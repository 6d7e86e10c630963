package com.ralrolia.period.services.backup;

import android.os.Bundle;

import com.google.android.gms.common.api.h;
import com.google.android.gms.drive.j;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.ralrolia.period.services.SettingsStore;

import java.io.ObjectInputStream;
import java.util.Map;

public class DriveBackup extends DriveBaseFragment {
    private SettingsStore settings;

    @Override
    public void attach(Bundle savedInstanceState) {
        super.attach(savedInstanceState);
        settings = SettingsStore.getInstance(i());
    }

    public void connect(DriveOperationListener listener) {
        requestConnection(listener);
    }

    @Override
    protected void performDriveOperation() {
        uploadBackup("backup.txt");
    }

    public void uploadBackup(String fileName) {
        SortOrder sortOrder = new SortOrder.a_2().a(com.google.android.gms.drive.query.c.b).a();
        Query query = new Query.a_2()
                .a(com.google.android.gms.drive.query.a_2.a(com.google.android.gms.drive.query.b_2.a, fileName))
                .a(sortOrder)
                .a();
        com.google.android.gms.drive.a_2.h.b(googleApiClient)
                .a(googleApiClient, query)
                .a(disconnect());
    }

    private h<? super com.google.android.gms.drive.b_2.b_3> disconnect() {
        return new h<com.google.android.gms.drive.b_2.b_3>() {
            @Override
            public void a(com.google.android.gms.drive.b_2.b_3 result) {
                if (!result.b().e()) {
                    onDriveError(null);
                    return;
                }
                j metadataBuffer = result.c();
                if (metadataBuffer.b() < 1) {
                    onDriveError(null);
                    return;
                }
                // 268435456: open the file for reading
                metadataBuffer.b(0)
                        .b().a()
                        .a(googleApiClient, 268435456, null)
                        .a(contentsCallback());
            }
        };
    }

    private h<? super com.google.android.gms.drive.b_2.a_2> contentsCallback() {
        return new h<com.google.android.gms.drive.b_2.a_2>() {
            @SuppressWarnings("unchecked")
            @Override
            public void a(com.google.android.gms.drive.b_2.a_2 result) {
                if (!result.b().e()) {
                    onDriveError(null);
                    return;
                }
                com.google.android.gms.drive.c contents = result.c();
                try {
                    ObjectInputStream is = new ObjectInputStream(contents.b());
                    Map<String, Object> preferences = (Map<String, Object>) is.readObject();
                    settings.restorePreferences(preferences);
                    onDriveOperationComplete();
                } catch (Exception e) {
                    onDriveError(e);
                }
            }
        };
    }
}
