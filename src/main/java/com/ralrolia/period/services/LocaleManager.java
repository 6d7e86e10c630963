/*
 * Checks the process's default language against a fixed list of supported codes. When the language
 * is missing from the list, it switches the process default and the resource configuration to US
 * English. It also records the first language in effect in SettingsStore. A single instance is
 * created lazily and kept for the process.
 */
package com.ralrolia.period.services;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleManager {
    /**
     * Holds whichever Context was passed to the first getInstance call.
     */
    private static LocaleManager instance;
    private final SettingsStore store;

    private Context context;
    private Locale locale;
    /**
     * Two-letter codes compared with Locale.getLanguage(), so a device locale such as "de_AT"
     * matches "de".
     */
    private List<String> supportedLanguages = Arrays.asList(
            "cs",
            "de",
            "en",
            "es",
            "fr",
            "hu",
            "it",
            "ja",
            "ko",
            "lt",
            "nl",
            "pl",
            "pt",
            "ro",
            "ru",
            "sk",
            "tr",
            "uk",
            "vi",
            "zh");

    private LocaleManager(Context context){
        this.context = context;
        store = SettingsStore.getInstance(context);
        // Captured once. setLocale does not update this field, so getLocale and
        // isSupportedLanguage keep reporting the original default.
        locale = Locale.getDefault();
    }

    public static LocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocaleManager(context);
        }
        return instance;
    }

    public void applyLocale() {
        // An unsupported language switches both the process default and the resources to
        // Locale.US.
        if (!isSupportedLanguage()) {
            setLocale(Locale.US);
        }
        // This runs after the fallback, so the stored initial language is the one the resources
        // now use, e.g. "en" when the device language is unsupported.
        if (store.getInitialLanguage() == null){
            store.setInitialLanguage(currentLanguage());
        }
    }

    public boolean isSupportedLanguage() {
        String currentLanguage = locale.getLanguage();
        return supportedLanguages.contains(currentLanguage);
    }

    public Locale getLocale() {
        return locale;
    }

    private void setLocale(Locale locale) {
        // Changes the shared configuration object and pushes it back, so later resource lookups
        // use the new locale. Locale.setDefault affects the whole process.
        Configuration config = context.getResources().getConfiguration();
        Locale.setDefault(locale);
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    private String currentLanguage(){
        // Reads the resources' configuration rather than the cached field, so the result reflects
        // any change made by setLocale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
