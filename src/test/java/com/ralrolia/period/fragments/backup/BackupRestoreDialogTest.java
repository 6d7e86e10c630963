/*
 * Tests backup and restore through the "Backup & restore" dialog on the settings tab, reading the
 * stored backups as files in the app's drive-standin folder. startApp seeds two period days and a
 * cycle length of 31 before launching, so that restored values can be compared with known ones.
 * backUp and openRestore open the dialog, click a button and pump the looper until a toast or the
 * restore dialog appears. backupFiles lists the stored backups, skipping files ending in
 * .properties. connectedOperation stops at the moment the Drive operation fragment has built its
 * client, which lets a test leave the screen in the middle of a request.
 */
package com.ralrolia.period.fragments.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.services.backup.DriveBaseFragment;
import com.ralrolia.period.views.FeedbackItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackupRestoreDialogTest extends AppTestBase {
    private static final LocalDate DAY = new LocalDate(2024, 3, 5);
    private MainActivity main;

    @Before
    public void startApp() {
        store().setSettingsConfigured(true);
        store().setPeriods(new TreeSet<>(Arrays.asList(DAY, DAY.plusDays(1))));
        store().setCycleLength(31);
        main = startMain();
    }

    @Test
    public void backupStoresOneSerializedMapAndDropsOlderBackups() throws Exception {
        // Two backups leave a single file, so the second replaced the first. That file holds one
        // serialized map equal to the current preferences, including the cycle length of 33.
        goOnline();
        backUp();
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        store().setCycleLength(33);
        backUp();
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        List<File> backups = backupFiles();
        assertEquals(1, backups.size());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backups.get(0)))) {
            Map<?, ?> saved = (Map<?, ?>) in.readObject();
            assertEquals(store().getAllPreferences(), saved);
        }
    }

    @Test
    public void restoreBringsBackedUpDataBack() throws Exception {
        goOnline();
        // The note is saved before the backup; afterwards the periods, notes and cycle length are
        // all changed, so the restore must bring back each of them.
        store().setNotes(new TreeMap<>(Collections.singletonMap(DAY, "cramps")));
        backUp();
        store().setPeriods(new TreeSet<>(Arrays.asList(DAY.plusDays(40))));
        store().setNotes(new TreeMap<LocalDate, String>());
        store().setCycleLength(25);

        AlertDialog restore = openRestore();
        assertTrue(text(restore, R.id.available_backup).startsWith("Available backup: "));
        Button ok = restore.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Clearing the toasts makes the wait below end on the restore's own result, not on the
        // earlier "Backup done".
        ShadowToast.reset();
        ok.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Restore done", ShadowToast.getTextOfLatestToast());
        assertEquals(new TreeSet<>(Arrays.asList(DAY, DAY.plusDays(1))), store().getPeriods());
        assertEquals("cramps", store().getNotes().get(DAY));
        assertEquals(31, store().getCycleLength());
    }

    @Test
    public void offlineShowsNoInternetDialogAndFailureToast() throws Exception {
        // Offline, the backup shows the no-internet dialog and the failure toast, and writes no
        // file.
        goOffline();
        backUp();
        assertEquals("No internet connection.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
        assertTrue(backupFiles().isEmpty());
    }

    @Test
    public void noBackupShowsHintWithoutRestoreButton() throws Exception {
        goOnline();
        AlertDialog restore = openRestore();
        assertTrue(restore.isShowing());
        // With no stored backup, the dialog shows the hint and hides the restore button with GONE.
        assertEquals("No backup found", text(restore, R.id.available_backup));
        assertEquals(View.GONE, restore.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void failedStepsReportFailure() throws Exception {
        goOnline();
        backUp();
        // The stored backup is unreadable: the restore fails.
        try (FileOutputStream out = new FileOutputStream(backupFiles().get(0))) {
            out.write("not a map".getBytes("UTF-8"));
        }
        store().setCycleLength(25);
        openRestore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Restore failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(25, store().getCycleLength());

        // The store cannot take a new file: the backup fails.
        File folder = new File(app().getFilesDir(), "drive-standin");
        // The folder is replaced by an ordinary file of the same name, so no backup file can be
        // created inside it. The earlier backup guarantees that the folder exists to be listed.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        backUp();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDuringARequestEndsItQuietly() throws Exception {
        goOnline();
        leaveDuringRestore(); // no backup yet
        // The activity is started again because leaveDuringRestore destroyed the previous one.
        main = startMain();
        ShadowToast.reset();
        openBackupDialog().findViewById(R.id.backup).performClick();
        connectedOperation();
        mainController.pause().stop(); // Home: the backup ends while the screen is stopped
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The backup still completes and its toast appears while the activity is stopped.
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        mainController.start().resume();
        leaveDuringRestore(); // a backup is found
        // Leaving the second restore neither removed nor added a file: the one backup is still
        // there.
        assertEquals(1, backupFiles().size());
    }

    /** Back from the restore once its Drive client has connected, before the lookup answers. */
    private void leaveDuringRestore() throws Exception {
        // The activity is destroyed once the client exists but before the lookup answers. The
        // final idle lets any late callback run against the destroyed screen.
        openBackupDialog().findViewById(R.id.restore).performClick();
        connectedOperation();
        mainController.pause().stop().destroy();
        idle();
    }

    /** Runs main-looper tasks one at a time until the Drive operation's client is built. */
    private void connectedOperation() throws Exception {
        // The operation lives under the tag "google_drive_op" in the main fragment's child
        // manager. Its private googleApiClient field is read by reflection.
        Fragment operation = fragmentIn(main, R.id.main_container).getChildFragmentManager().findFragmentByTag("google_drive_op");
        Field client = DriveBaseFragment.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        // Up to 300 tries, each sleeping 10 ms and running one main-looper task, so about 3
        // seconds at most. The sleep gives background work time, and the assert fails the test if
        // the client was never built.
        for (int i = 0; i < 300 && client.get(operation) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(client.get(operation));
    }

    private void backUp() throws Exception {
        ShadowToast.reset();
        click(openBackupDialog(), R.id.backup);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private AlertDialog openRestore() throws Exception {
        click(openBackupDialog(), R.id.restore);
        // The restore dialog appears only after the background lookup, so the wait is for a
        // showing AlertDialog and not for any dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Settings tab -> "Backup & restore" row; returns the dialog's content. */
    private View openBackupDialog() {
        TabLayout tabs = fragmentIn(main, R.id.main_container).getView().findViewById(R.id.tabs);
        // Tab 3 is the settings tab. The row is found by its label anywhere in the window, and the
        // dialog's content root is reached through its backup button.
        tabs.getTabAt(3).select();
        idle();
        View row = findRow(main.getWindow().getDecorView(), "Backup & restore");
        row.performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.backup).getRootView();
    }

    private static View findRow(View view, String label) {
        // Depth-first search returning the first FeedbackItem whose label view shows the given
        // text, or null.
        if (view instanceof FeedbackItem && label.equals(text(view, R.id.label))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private List<File> backupFiles() {
        List<File> files = new ArrayList<>();
        File[] stored = new File(app().getFilesDir(), "drive-standin").listFiles();
        // listFiles returns null when the folder is missing or is a plain file; that case gives an
        // empty list. Skipping .properties names leaves only the backup files.
        for (File file : stored == null ? new File[0] : stored) {
            if (!file.getName().endsWith(".properties")) {
                files.add(file);
            }
        }
        return files;
    }
}
