/*
 * Keeps each app setting and the user's recorded dates in memory, backed by the "storage"
 * SharedPreferences file, behind one process-wide instance. getInstance creates the instance and
 * calls load. load reads each field with its default, creates a user id if none exists, and then
 * runs the migrator steps. Most setters update a field and write one key with apply; the date
 * collections go through Jackson as JSON strings of formatted dates. Setters for periods, notes,
 * intimacies, features, the cycle and menstruation lengths, the configured flag, the PIN and the
 * first weekday also tell registered SettingsListeners.
 */
package com.ralrolia.period.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Random;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class SettingsStore {

    /**
     * Set once by getInstance and never cleared, so the Context passed on the first call is the
     * one kept.
     */
    private static SettingsStore instance;
    /**
     * Holds the callbacks for notifyListeners. Registration order is call order, and a listener
     * added twice is called twice.
     */
    private List<SettingsListener> listeners = new ArrayList<>();
    private Context context;

    private SharedPreferences preferences;
    private String userId;
    /**
     * The fields below mirror stored keys and only hold values after load has run.
     */
    private NavigableSet<LocalDate> periods;
    private SortedMap<LocalDate, String> notes;
    private SortedSet<LocalDate> intimacies;
    private SortedMap<FeatureFlag, Boolean> features;
    private int cycleLength;
    private int menstruationLength;
    private boolean notificationPeriodEnabled;
    private boolean notificationPeriodDelayEnabled;
    private boolean notificationFertilityEnabled;
    private boolean notificationOvulationEnabled;
    private LocalDate lastNotificationDate;
    private LocalDate lastRateAppDialogDate;
    private boolean firstRun;
    private String initialLanguage;
    private boolean settingsConfigured;
    private boolean isUserRatedApp;
    private String pinNumber;
    private String securityQuestion;
    private String securityAnswer;
    private int rateAppDialogShownTimes;
    private String firstDayOfWeek;

    private SettingsStore(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds and loads the store; later calls ignore their context argument.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
            instance.load();
        }
        return instance;
    }

    /**
     * Returns the stored key/value map without the user id, first-run flag, initial language, PIN,
     * and security question and answer. Those keys are left out of whatever the caller does with
     * the map.
     */
    public Map<String, ?> getAllPreferences() {
        Map<String, ?> map = preferences.getAll();
        map.remove("userId");
        map.remove("firstRun");
        map.remove("initialLanguage");
        map.remove("pinNumber");
        map.remove("securityQuestion");
        map.remove("securityAnswer");
        return map;
    }

    /**
     * Writes each entry back according to its runtime type. Keys missing from the backup keep
     * their current values, because nothing is cleared first.
     */
    public void restorePreferences(Map<String, ?> backupSettings) {
        SharedPreferences.Editor editor = preferences.edit();

        for (Map.Entry<String, ?> entry : backupSettings.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();
            // Covers the five scalar put methods of SharedPreferences.Editor; a value of any other
            // type, such as a string set, is skipped.
            if (v instanceof Boolean) {
                editor.putBoolean(key, (Boolean) v);
            } else if (v instanceof Float) {
                editor.putFloat(key, (Float) v);
            } else if (v instanceof Integer) {
                editor.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(key, (Long) v);
            } else if (v instanceof String) {
                editor.putString(key, (String) v);
            }
        }

        // apply updates the in-memory SharedPreferences right away, so load below already reads
        // the restored values before listeners are told.
        editor.apply();
        load();
        notifyListeners();
    }

    public String getUserId() {
        return userId;
    }

    public NavigableSet<LocalDate> getPeriods() {
        return periods;
    }

    /**
     * The collection and length setters work in the order field, save, notify, so listeners
     * reading back through the getters see the new value.
     */
    public void setPeriods(NavigableSet<LocalDate> periods) {
        this.periods = periods;
        savePeriods();
        notifyListeners();
    }

    public SortedMap<LocalDate, String> getNotes() {
        return notes;
    }

    /**
     * The given map is kept by reference rather than copied. Later changes made by the caller show
     * up in getNotes, but they are only written on the next save.
     */
    public void setNotes(SortedMap<LocalDate, String> notes) {
        this.notes = notes;
        saveNotes();
        notifyListeners();
    }

    public SortedSet<LocalDate> getIntimacies() {
        return intimacies;
    }

    public void setIntimacies(SortedSet<LocalDate> intimacies) {
        this.intimacies = intimacies;
        saveIntimacies();
        notifyListeners();
    }

    public SortedMap<FeatureFlag, Boolean> getFeatures() {
        return features;
    }

    public void setFeatures(SortedMap<FeatureFlag, Boolean> features) {
        this.features = features;
        saveFeatures();
        notifyListeners();
    }

    /**
     * Unboxes the stored Boolean, so it depends on the flag being present in the map.
     */
    public boolean isFeatureEnabled(FeatureFlag featureFlag) {
        return features.get(featureFlag);
    }

    /**
     * Changes the current map in place; setFeatures then persists it and notifies listeners.
     */
    public void setFeatureEnabled(FeatureFlag key, Boolean isEnabled) {
        features.put(key, isEnabled);
        setFeatures(features);
        notifyListeners();
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
        saveCycleLength();
        notifyListeners();
    }

    public int getMenstruationLength() {
        return menstruationLength;
    }

    public void setMenstruationLength(int menstruationLength) {
        this.menstruationLength = menstruationLength;
        saveMenstruationLength();
        notifyListeners();
    }

    public boolean isPeriodNotificationEnabled() {
        return notificationPeriodEnabled;
    }

    /**
     * The notification setters persist the flag but do not notify listeners.
     */
    public void setPeriodNotificationEnabled(boolean notificationPeriodEnabled) {
        this.notificationPeriodEnabled = notificationPeriodEnabled;
        preferences.edit()
                .putBoolean("notificationPeriodEnabled", notificationPeriodEnabled)
                .apply();
    }

    public boolean isPeriodDelayNotificationEnabled() {
        return notificationPeriodDelayEnabled;
    }

    public void setPeriodDelayNotificationEnabled(boolean notificationPeriodDelayEnabled) {
        this.notificationPeriodDelayEnabled = notificationPeriodDelayEnabled;
        preferences.edit()
                .putBoolean("notificationPeriodDelayEnabled", notificationPeriodDelayEnabled)
                .apply();
    }

    public boolean isFertilityNotificationEnabled() {
        return notificationFertilityEnabled;
    }

    public void setFertilityNotificationEnabled(boolean notificationFertilityEnabled) {
        this.notificationFertilityEnabled = notificationFertilityEnabled;
        preferences.edit()
                .putBoolean("notificationFertilityEnabled", notificationFertilityEnabled)
                .apply();
    }

    public boolean isOvulationNotificationEnabled() {
        return notificationOvulationEnabled;
    }

    public void setOvulationNotificationEnabled(boolean notificationOvulationEnabled) {
        this.notificationOvulationEnabled = notificationOvulationEnabled;
        preferences.edit()
                .putBoolean("notificationOvulationEnabled", notificationOvulationEnabled)
                .apply();
    }

    public LocalDate getLastNotificationDate() {
        return lastNotificationDate;
    }

    public void setLastNotificationDate(LocalDate lastNotificationDate) {
        this.lastNotificationDate = lastNotificationDate;
        saveLastNotificationDate();
    }

    public LocalDate getLastRateAppDialogDate() {
        return lastRateAppDialogDate;
    }

    public void setLastRateAppDialogDate(LocalDate lastRateAppDialogDate) {
        this.lastRateAppDialogDate = lastRateAppDialogDate;
        saveLastRateAppDialogDate();
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    /**
     * The first-run, language, rate-app and security setters also save without notifying
     * listeners.
     */
    public void setFirstRun(boolean isFirstRun) {
        this.firstRun = isFirstRun;
        preferences.edit().putBoolean("firstRun", isFirstRun).apply();
    }

    public String getInitialLanguage() {
        return initialLanguage;
    }

    public void setInitialLanguage(String language) {
        this.initialLanguage = language;
        preferences.edit().putString("initialLanguage", language).apply();
    }

    public boolean isSettingsConfigured() {
        return settingsConfigured;
    }

    public void setSettingsConfigured(boolean settingsConfigured) {
        this.settingsConfigured = settingsConfigured;
        saveSettingsConfigured();
        notifyListeners();
    }

    public boolean isUserRatedApp() {
        return isUserRatedApp;
    }

    public void setUserRatedApp(boolean isUserRatedApp) {
        this.isUserRatedApp = isUserRatedApp;
        preferences.edit().putBoolean("isUserRatedApp", isUserRatedApp).apply();
    }

    public String getPinNumber() {
        return pinNumber;
    }

    /**
     * Unlike the security question and answer setters, this setter notifies listeners.
     */
    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
        preferences.edit().putString("pinNumber", pinNumber).apply();
        notifyListeners();
    }

    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public void setSecurityQuestion(String securityQuestion) {
        this.securityQuestion = securityQuestion;
        preferences.edit().putString("securityQuestion", securityQuestion).apply();
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
        preferences.edit().putString("securityAnswer", securityAnswer).apply();
    }

    public int getRateAppDialogShownTimes() {
        return rateAppDialogShownTimes;
    }

    public void setRateAppDialogShownTimes(int rateAppDialogShownTimes) {
        this.rateAppDialogShownTimes = rateAppDialogShownTimes;
        preferences.edit().putInt("rateAppDialogShownTimes", rateAppDialogShownTimes).apply();
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners inside onSettingsChanged. The for-each loop over
     * the ArrayList would then throw ConcurrentModificationException.
     */
    private void notifyListeners() {
        for (SettingsListener listener : listeners) {
            listener.onSettingsChanged();
        }
    }

    private void saveMenstruationLength() {
        preferences.edit().putInt("menstruationLength", menstruationLength).apply();
    }

    private void saveLastNotificationDate() {
        // Dates are stored as text produced by DateConverter, the same converter readDate parses
        // with.
        String lastNotificationDate = DateConverter.formatDate(this.lastNotificationDate);
        preferences.edit()
                .putString("lastNotificationDate", lastNotificationDate)
                .apply();
    }

    private void saveLastRateAppDialogDate() {
        String lastRateAppDialogDate = DateConverter.formatDate(this.lastRateAppDialogDate);
        preferences.edit()
                .putString("lastRateAppDialogDate", lastRateAppDialogDate)
                .apply();
    }

    private void saveSettingsConfigured() {
        preferences.edit().putBoolean("settingsConfigured", settingsConfigured).apply();
    }

    /**
     * Uses the preferences field, so it must not run before load assigns it.
     */
    private void saveUserId() {
        preferences.edit().putString("userId", userId).apply();
    }

    /**
     * Reads the "storage" file in a fixed order. LegacyPrefsMigrator.copyLegacyPreferences runs
     * before any read. The preferences field is set before saveUserId needs it. The three migrator
     * steps run last because they receive the fully loaded instance. load is also called from
     * restorePreferences, where this is the same object as instance.
     */
    private void load() {
        SharedPreferences preferences = context.getSharedPreferences("storage",
                Context.MODE_PRIVATE);

        LegacyPrefsMigrator.copyLegacyPreferences(context, preferences);

        instance.preferences = preferences;

        instance.userId = preferences.getString("userId", null);
        // A missing id is generated once and saved straight away, so later loads find it.
        if (instance.userId == null) {
            instance.userId = generateUserId();
            instance.saveUserId();
        }

        // Each collection reader falls back to an empty collection when its stored text cannot be
        // read.
        instance.periods = readPeriods(preferences);
        instance.notes = readNotes(preferences);
        instance.intimacies = readIntimacies(preferences);
        instance.features = readFeatures(preferences);
        // Defaults when a key is absent: a 28-day cycle, 4 days of menstruation, period and delay
        // notifications on, fertility and ovulation notifications off, and first run true.
        instance.cycleLength = preferences.getInt("cycleLength", 28);
        instance.menstruationLength = preferences.getInt("menstruationLength", 4);
        instance.lastRateAppDialogDate = readDate(preferences, "lastRateAppDialogDate", "");
        instance.lastNotificationDate = readDate(preferences, "lastNotificationDate", "01-01-1900");
        instance.notificationPeriodEnabled = preferences.getBoolean("notificationPeriodEnabled",
                true);
        instance.notificationPeriodDelayEnabled = preferences.getBoolean(
                "notificationPeriodDelayEnabled",
                true);
        instance.notificationFertilityEnabled = preferences.getBoolean(
                "notificationFertilityEnabled",
                false);
        instance.notificationOvulationEnabled = preferences.getBoolean(
                "notificationOvulationEnabled",
                false);
        instance.firstRun = preferences.getBoolean("firstRun", true);
        instance.settingsConfigured = preferences.getBoolean("settingsConfigured", false);
        instance.isUserRatedApp = preferences.getBoolean("isUserRatedApp", false);
        instance.rateAppDialogShownTimes = preferences.getInt("rateAppDialogShownTimes", 0);
        instance.initialLanguage = preferences.getString("initialLanguage", null);
        instance.pinNumber = preferences.getString("pinNumber", null);
        instance.securityQuestion = preferences.getString("securityQuestion", null);
        instance.securityAnswer = preferences.getString("securityAnswer", null);
        instance.firstDayOfWeek = preferences.getString("firstDayOfWeek", "");

        LegacyPrefsMigrator.migrateLegacyData(instance, preferences);
        LegacyPrefsMigrator.migrateNotificationSetting(instance, preferences);
        LegacyPrefsMigrator.applyDefaults(instance);
    }

    /**
     * Any exception from reading or parsing the stored or default string yields null rather than
     * failing load.
     */
    private static LocalDate readDate(SharedPreferences preferences, String key, String
            defaultValue) {
        LocalDate date = null;
        try {
            date = DateConverter.parseDate(preferences.getString(key, defaultValue));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Builds 20 letters, each drawn from the 26 lowercase letters with java.util.Random, giving
     * 26^20 possible ids.
     */
    private static String generateUserId() {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder uid = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            uid.append(chars.charAt(random.nextInt(chars.length())));
        }
        return uid.toString();
    }

    /**
     * Periods are stored as a JSON array of date strings, read into a TreeSet and parsed. Any
     * failure, in the JSON or in a date, discards the whole set and returns an empty one.
     */
    private static NavigableSet<LocalDate> readPeriods(SharedPreferences preferences) {
        String result = preferences.getString("periods", "[]");
        NavigableSet<LocalDate> dates;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // An anonymous TypeReference subclass carries the generic TreeSet<String> type to
            // Jackson at runtime, which type erasure would otherwise lose.
            TypeReference<TreeSet<String>> typeRef = new TypeReference<TreeSet<String>>() {
            };
            TreeSet<String> unparsedDates = mapper.readValue(result, typeRef);
            dates = DateConverter.parseDates(unparsedDates);
        } catch (Exception e) {
            dates = new TreeSet<>();
        }
        return dates;
    }

    /**
     * Notes are stored as a JSON object from date string to note text. Any failure returns an
     * empty map, so unreadable notes drop out of memory and are overwritten on the next saveNotes.
     */
    private static SortedMap<LocalDate, String> readNotes(SharedPreferences preferences) {
        String result = preferences.getString("notes", "[]");
        SortedMap<LocalDate, String> notes;
        try {
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<TreeMap<String, String>> typeRef = new TypeReference<TreeMap<String, String>>() {
            };
            TreeMap<String, String> unparsedNotes = mapper.readValue(result, typeRef);
            notes = DateConverter.parseNotes(unparsedNotes);
        } catch (Exception e) {
            notes = new TreeMap<>();
        }
        return notes;
    }

    private static SortedSet<LocalDate> readIntimacies(SharedPreferences preferences) {
        String result = preferences.getString("intimacies", "[]");
        NavigableSet<LocalDate> dates;
        try {
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<TreeSet<String>> typeRef = new TypeReference<TreeSet<String>>() {
            };
            TreeSet<String> unparsedDates = mapper.readValue(result, typeRef);
            dates = DateConverter.parseDates(unparsedDates);
        } catch (Exception e) {
            dates = new TreeSet<>();
        }
        return dates;
    }

    /**
     * The JSON object is read straight into flag keys with no date parsing. On any failure every
     * flag is dropped and an empty map is returned.
     */
    private static SortedMap<FeatureFlag, Boolean> readFeatures(SharedPreferences preferences) {
        String features = preferences.getString("features", "[]");
        SortedMap<FeatureFlag, Boolean> newFeatures;
        try {
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<SortedMap<FeatureFlag, Boolean>> typeRef = new TypeReference<SortedMap<FeatureFlag, Boolean>>() {
            };
            newFeatures = mapper.readValue(features, typeRef);
        } catch (Exception e) {
            newFeatures = new TreeMap<>();
        }
        return newFeatures;
    }

    private void saveCycleLength() {
        preferences.edit().putInt("cycleLength", cycleLength).apply();
    }

    /**
     * A JsonProcessingException leaves the previously stored JSON in place while the in-memory set
     * keeps the new value, and setPeriods still notifies listeners.
     */
    private void savePeriods() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String formattedPeriods = mapper.writeValueAsString(
                    DateConverter.formatDates(periods));
            preferences.edit().putString("periods", formattedPeriods).apply();
        } catch (JsonProcessingException e) {
            // ignored
        }
    }

    private void saveFeatures() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String featuresJsonString = mapper.writeValueAsString(features);
            preferences.edit().putString("features", featuresJsonString).apply();
        } catch (JsonProcessingException e) {
            // ignored
        }
    }

    /**
     * Notes are written with the formatted dates as keys, the same shape readNotes expects.
     */
    private void saveNotes() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String formattedNotes = mapper.writeValueAsString(
                    DateConverter.formatNotes(notes));
            preferences.edit().putString("notes", formattedNotes).apply();
        } catch (JsonProcessingException e) {
            // ignored
        }
    }

    /**
     * Follows the same pattern as savePeriods, under the "intimacies" key.
     */
    private void saveIntimacies() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String formattedIntimacies = mapper.writeValueAsString(
                    DateConverter.formatDates(intimacies));
            preferences.edit().putString("intimacies", formattedIntimacies).apply();
        } catch (JsonProcessingException e) {
            // ignored
        }
    }

    public String getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    /**
     * Unlike most plain-value setters, this setter notifies listeners after saving.
     */
    public void setFirstDayOfWeek(String firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        saveFirstDayOfWeek();
        notifyListeners();
    }

    private void saveFirstDayOfWeek() {
        preferences.edit().putString("firstDayOfWeek", firstDayOfWeek).apply();
    }

    /**
     * Implemented by screens that must redraw after a notifying setter or a restore.
     */
    public interface SettingsListener {

        void onSettingsChanged();
    }
}
