/*
 * Exercises the backup agent and the daily backup task under Robolectric. One test backs the store
 * up into a shadow BackupDataOutput, changes the settings and restores them from the single
 * "AppStorage" entity. Another restores a serialized map holding a class the restore does not
 * accept, and expects an InvalidClassException with the settings untouched. The last fires the
 * daily alarm scheduled for BackupService and checks that running the started service marks the
 * data changed for BackupManager.
 */
package com.ralrolia.period.services.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.Intent;

import com.ralrolia.period.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBackupDataOutput;

public class SystemBackupTest extends AppTestBase {
    /**
     * JUnit creates a new instance for each test, so each test gets its own agent.
     */
    private final MyBackupAgent agent = Robolectric.setupBackupAgent(MyBackupAgent.class);

    @Test
    public void backupEntityRestoresTheSettings() throws Exception {
        LocalDate start = new LocalDate().minusDays(3);
        store().setPeriods(new TreeSet<>(List.of(start, start.plusDays(1))));
        store().setCycleLength(31);
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, output, null);
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities();
        assertEquals(1, entities.size());
        assertEquals("AppStorage", entities.get(0).key());

        // The settings are changed to other values first, so the asserts below can pass only if
        // onRestore writes the backed-up values back.
        store().setPeriods(new TreeSet<LocalDate>());
        store().setCycleLength(28);
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entities.get(0)).build(), 1, null);
        assertEquals(31, store().getCycleLength());
        assertEquals(new TreeSet<>(List.of(start, start.plusDays(1))), store().getPeriods());
    }

    @Test
    public void restoreRejectsUnlistedClasses() throws Exception {
        HashMap<String, Object> prefs = new HashMap<>();
        prefs.put("cycleLength", 35);
        // A Date sits beside an Integer; the expected exception names java.util.Date, so the
        // Integer passes the class check and the Date does not.
        prefs.put("when", new Date());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(prefs);
        try {
            agent.onRestore(BackupDataInputBuilder.newBuilder()
                    .addEntity(BackupDataEntity.create("AppStorage", bytes.toByteArray())).build(), 1, null);
            fail();
        } catch (InvalidClassException expected) {
            assertEquals("java.util.Date", expected.classname);
        }
        // The value is still 28, not 35: the rejected restore applied nothing from the map, not
        // even the acceptable cycleLength entry.
        assertEquals(28, store().getCycleLength());
    }

    @Test
    public void dailyTaskMarksTheDataChanged() {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm task = null;
        // Keeps the last scheduled alarm whose saved intent targets BackupService.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(BackupService.class.getName())) {
                task = alarm;
            }
        }
        assertEquals(AlarmManager.INTERVAL_DAY, task.interval);
        alarms.fireAlarm(task);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals("backup", started.getStringExtra("tag"));
        BackupManager backupManager = new BackupManager(app());
        // Checked before the service runs, so the later true can come only from the service's
        // start command.
        assertFalse(shadowOf(backupManager).isDataChanged());
        Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(backupManager).isDataChanged());
    }
}
