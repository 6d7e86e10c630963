/*
 * Checks that SettingsStore keeps its data across a simulated restart, and covers its backup map
 * and restore. It also covers the one-time migration from the older "appData" preferences into
 * "storage", and DateConverter's day-month-year format. It also checks LocaleManager's fallback
 * language and how the first language is recorded. restart() sets the singleton's static instance
 * field to null, so the next store() call builds a new store that must read everything back from
 * SharedPreferences.
 */
package com.ralrolia.period.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.ralrolia.period.AppTestBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;

public class SettingsStoreTest extends AppTestBase {
    private final LocalDate day = new LocalDate(2017, 3, 5);

    private SettingsStore restart() throws Exception {
        setStatic(SettingsStore.class, "instance", null);
        return store();
    }

    @Test
    public void dataSurvivesRestartAndBackupRestores() throws Exception {
        store().setPeriods(new TreeSet<>(Arrays.asList(day, day.plusDays(1))));
        store().setNotes(new TreeMap<>(Collections.singletonMap(day, "cramps")));
        store().setIntimacies(new TreeSet<>(Collections.singleton(day.plusDays(9))));
        store().setFeatureEnabled(FeatureFlag.CYCLE_DAY, true);
        store().setCycleLength(31);
        store().setPinNumber("1234");
        Map<String, ?> backup = store().getAllPreferences();
        // The backup map leaves out the PIN, stored under key pinNumber.
        assertFalse(backup.containsKey("pinNumber"));

        SettingsStore store = restart();
        assertEquals(new TreeSet<>(Arrays.asList(day, day.plusDays(1))), store.getPeriods());
        assertEquals("cramps", store.getNotes().get(day));
        assertEquals(Collections.singleton(day.plusDays(9)), store.getIntimacies());
        // FERTILITY is never set in this test, yet it reads as enabled after the restart together
        // with CYCLE_DAY.
        assertTrue(store.isFeatureEnabled(FeatureFlag.CYCLE_DAY) && store.isFeatureEnabled(FeatureFlag.FERTILITY));

        // Periods and cycle length are changed first, so the restore has something to overwrite.
        store.setPeriods(new TreeSet<LocalDate>());
        store.setCycleLength(28);
        final boolean[] told = {false};
        store.addListener(() -> told[0] = true);
        // Restoring notifies listeners and brings back the backed-up cycle length and periods.
        store.restorePreferences(backup);
        assertTrue(told[0]);
        assertEquals(31, store.getCycleLength());
        assertEquals(day, store.getPeriods().first());
    }

    @Test
    public void legacyAppDataMigratesOnce() throws Exception {
        // Millis of local midnight on the test day; a later legacy date is one day (86,400,000 ms)
        // on.
        long ms = day.toDate().getTime();
        // Emptying "storage" leaves the store no current data, so it reads the legacy "appData"
        // file.
        app().getSharedPreferences("storage", Context.MODE_PRIVATE).edit().clear().commit();
        // Legacy format: dates and intimacies as arrays of millis, notes as an object keyed by
        // millis.
        app().getSharedPreferences("appData", Context.MODE_PRIVATE).edit()
                .putString("dates", "[" + ms + "," + (ms + 86400000L) + "]")
                .putString("notes", "{\"" + ms + "\":\"old note\"}")
                .putString("intimacies", "[" + ms + "]")
                .putBoolean("notificationEnabled", false)
                .putLong("lastRateAppDialogDate", ms)
                .commit();
        SettingsStore store = restart();
        assertEquals(new TreeSet<>(Arrays.asList(day, day.plusDays(1))), store.getPeriods());
        assertEquals("old note", store.getNotes().get(day));
        assertEquals(Collections.singleton(day), store.getIntimacies());
        // The single legacy notificationEnabled = false turns off both the period and the delay
        // notification.
        assertFalse(store.isPeriodNotificationEnabled() || store.isPeriodDelayNotificationEnabled());
        assertEquals(day, store.getLastRateAppDialogDate());
        SharedPreferences prefs = app().getSharedPreferences("storage", Context.MODE_PRIVATE);
        // The migrated values do not keep the legacy key names in "storage".
        assertFalse(prefs.contains("dates") || prefs.contains("notificationEnabled"));

        // "appData" still holds the old dates, yet the cleared periods stay empty after a restart,
        // so migration does not run again.
        store.setPeriods(new TreeSet<LocalDate>());
        store = restart();
        assertTrue(store.getPeriods().isEmpty());
        assertEquals("old note", store.getNotes().get(day));
    }

    @Test
    public void dateConverterUsesDayMonthYear() {
        // Day-month-year with two-digit day and month: 5 March 2017 becomes "05-03-2017".
        assertEquals("05-03-2017", DateConverter.formatDate(day));
        TreeSet<LocalDate> dates = new TreeSet<>(Arrays.asList(day, new LocalDate(2018, 2, 1)));
        // Formatting and parsing again gives back the same two dates.
        assertEquals(dates, DateConverter.parseDates(new TreeSet<>(DateConverter.formatDates(dates))));
        // An ISO year-month-day string is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DateConverter.parseDate("2017-03-05"));
    }

    @Test
    public void unsupportedLanguageFallsBackToUsEnglishAndFirstLanguageIsKept() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // Clearing the stored first language lets the next applyLocale record one.
            store().setInitialLanguage(null);
            setLocale(new Locale("fi", "FI"));
            LocaleManager.getInstance(app()).applyLocale();
            // Finnish is not supported, so both the JVM default and the app resources switch to
            // Locale.US, and "en" is stored as the first language.
            assertEquals(Locale.US, Locale.getDefault());
            assertEquals(Locale.US, app().getResources().getConfiguration().locale);
            assertEquals("en", store().getInitialLanguage());

            // Nulling the LocaleManager singleton makes the next getInstance build a new one, as
            // after a restart.
            setStatic(LocaleManager.class, "instance", null);
            setLocale(new Locale("pt", "BR"));
            LocaleManager.getInstance(app()).applyLocale();
            // Brazilian Portuguese is applied as is, yet the first language read after a store
            // restart stays "en".
            assertEquals(new Locale("pt", "BR"), Locale.getDefault());
            assertEquals("en", restart().getInitialLanguage());
        } finally {
            // Puts the JVM default and resource locale back so other tests are unaffected.
            setLocale(before);
        }
    }

    /**
     * Sets both the JVM default locale and the app's resource configuration, as a change of device
     * language would.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = app().getResources().getConfiguration();
        config.locale = locale;
        app().getResources().updateConfiguration(config, app().getResources().getDisplayMetrics());
    }
}
