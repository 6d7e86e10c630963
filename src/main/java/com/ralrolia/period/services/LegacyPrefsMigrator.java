/*
 * Moves data from older storage into SettingsStore. applyDefaults fills in missing feature flags,
 * and migrateNotificationSetting splits one legacy boolean into two settings.
 * copyLegacyPreferences clones the "appData" preferences file into an empty target.
 * migrateLegacyData reads JSON lists of java.util.Date values and millisecond timestamps from a
 * legacy SharedPreferences and converts them to LocalDate. Every step checks the target first, so
 * running it again does not overwrite current data.
 */
package com.ralrolia.period.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Map;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class LegacyPrefsMigrator {
    public static void applyDefaults(SettingsStore store) {
        // The map is changed in place and written back by setFeatures. Only absent keys get
        // defaults, so a user's choice survives repeated calls.
        SortedMap<FeatureFlag, Boolean> features = store.getFeatures();
        if (!features.containsKey(FeatureFlag.FERTILITY)) {
            features.put(FeatureFlag.FERTILITY, true);
        }

        if (!features.containsKey(FeatureFlag.INTIMACY)) {
            features.put(FeatureFlag.INTIMACY, true);
        }

        if (!features.containsKey(FeatureFlag.CYCLE_DAY)) {
            features.put(FeatureFlag.CYCLE_DAY, false);
        }

        store.setFeatures(features);
    }

    public static void migrateNotificationSetting(SettingsStore store, SharedPreferences preferences) {
        // Nothing happens when the key is absent. Otherwise the one legacy flag sets both the
        // period and the delay notification, and the key is then removed so later runs skip this
        // step.
        if (preferences.contains("notificationEnabled")) {
            boolean notificationEnabled = preferences.getBoolean("notificationEnabled", true);
            store.setPeriodNotificationEnabled(notificationEnabled);
            store.setPeriodDelayNotificationEnabled(notificationEnabled);
            preferences.edit().remove("notificationEnabled").apply();
        }
    }

    public static void copyLegacyPreferences(Context context, SharedPreferences store) {
        // Copies only into a target with no entries at all, so existing data is never overwritten.
        if (store.getAll().isEmpty()) {
            SharedPreferences src = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
            if (!src.getAll().isEmpty()) {
                Map<String, ?> allPrefs = src.getAll();
                SharedPreferences.Editor editor = store.edit();
                for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    // Null values and any type not tested below are skipped and are not copied.
                    if (value != null) {
                        if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Float) {
                            editor.putFloat(key, (Float) value);
                        } else if (value instanceof Integer) {
                            editor.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            editor.putLong(key, (Long) value);
                        } else if (value instanceof String) {
                            editor.putString(key, (String) value);
                        }
                    }
                }

                // All puts are applied as one batch; apply writes to disk asynchronously.
                editor.apply();
            }
        }
    }

    public static void migrateLegacyData(SettingsStore store, SharedPreferences legacyStore) {
        // The set returned by getPeriods is filled in place and then handed back to setPeriods.
        NavigableSet<LocalDate> dates = store.getPeriods();
        // Runs only when the store has no periods. The legacy "dates" key is removed after import,
        // so this import happens once. Notes and intimacies are not removed from the legacy store
        // and are guarded only by the target being empty.
        if (dates.isEmpty()) {
            SortedSet<Date> legacyDates = readLegacyDates(legacyStore);
            if (!legacyDates.isEmpty()) {
                for (Date date : legacyDates) {
                    // LocalDate(Date) takes the calendar day in the default time zone, so two
                    // legacy timestamps on the same day become one entry.
                    dates.add(new LocalDate(date));
                }

                store.setPeriods(dates);
                clearLegacyDates(legacyStore);
            }
        }

        SortedMap<LocalDate, String> notes = store.getNotes();
        if (notes.isEmpty()) {
            SortedMap<Date, String> legacyNotes = readLegacyNotes(legacyStore);
            if (!legacyNotes.isEmpty()) {
                for (Map.Entry<Date, String> entry : legacyNotes.entrySet()) {
                    notes.put(new LocalDate(entry.getKey()), entry.getValue());
                }

                store.setNotes(notes);
            }
        }

        SortedSet<LocalDate> intimacies = store.getIntimacies();
        if (intimacies.isEmpty()) {
            SortedSet<Date> legacyIntimacies = readLegacyIntimacies(legacyStore);
            if (!legacyIntimacies.isEmpty()) {
                for (Date date : legacyIntimacies) {
                    intimacies.add(new LocalDate(date));
                }

                store.setIntimacies(intimacies);
            }
        }

        // A null value means no date has been recorded yet, so a legacy value may fill it.
        if (store.getLastNotificationDate() == null) {
            LocalDate lastNotificationDate = readLastNotificationDate(legacyStore);
            if (lastNotificationDate != null) {
                store.setLastNotificationDate(lastNotificationDate);
            }
        }

        if (store.getLastRateAppDialogDate() == null) {
            LocalDate lastRateAppDialogDate = readLastRateDialogDate(legacyStore);
            if (lastRateAppDialogDate != null) {
                store.setLastRateAppDialogDate(lastRateAppDialogDate);
            }
        }
    }

    private static LocalDate readLastRateDialogDate(SharedPreferences store) {
        try {
            // 0 marks "not set". If the key holds another type, getLong throws; the catch turns
            // that into null, and the caller then skips the value.
            long ms = store.getLong("lastRateAppDialogDate", 0);
            // Epoch milliseconds are read as a calendar day in the default time zone.
            return ms == 0 ? null : new LocalDate(ms);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static LocalDate readLastNotificationDate(SharedPreferences store) {
        try {
            long ms = store.getLong("lastNotificationDate", 0);
            return ms == 0 ? null : new LocalDate(ms);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static SortedSet<Date> readLegacyDates(SharedPreferences store) {
        try {
            // When the key is absent, "[]" parses to an empty set. Any parse failure also yields
            // an empty set, so migrateLegacyData imports nothing.
            String value = store.getString("dates", "[]");
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(value, new TypeReference<TreeSet<Date>>() {});
        }
        catch (Exception e) {
            return new TreeSet<>();
        }
    }

    /**
     * A failure here is ignored. The store now holds periods, so the import is not repeated
     * anyway.
     */
    private static void clearLegacyDates(SharedPreferences store) {
        try {
            store.edit().remove("dates").apply();
        }
        catch (Exception ignored) {}
    }

    private static SortedMap<Date, String> readLegacyNotes(SharedPreferences store) {
        try {
            // A missing or unreadable value ends in an empty map, and the notes step then imports
            // nothing.
            String value = store.getString("notes", "[]");
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(value, new TypeReference<TreeMap<Date, String>>() {});
        }
        catch (Exception e) {
            return new TreeMap<>();
        }
    }

    private static SortedSet<Date> readLegacyIntimacies(SharedPreferences store) {
        try {
            // Same handling as readLegacyDates, but for the "intimacies" key.
            String value = store.getString("intimacies", "[]");
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(value, new TypeReference<TreeSet<Date>>() {});
        }
        catch (Exception e) {
            return new TreeSet<>();
        }
    }
}
