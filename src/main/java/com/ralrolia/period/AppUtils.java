/*
 * Static helpers used across the app: soft-keyboard control through InputMethodManager,
 * dp-to-pixel conversion, HTML highlighting of matches, LocalDate comparison and conversion, an
 * install-source check, and first-day-of-week handling. The last three methods work as a set.
 * getFirstDayOfWeek reads the stored setting. When that setting is empty, it takes the locale's
 * first day, stores its WeekStart name through weekDayName and returns it. Later calls turn the
 * stored name back into a Calendar constant with parseFirstDayOfWeek.
 */
package com.ralrolia.period;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.ralrolia.period.fragments.backup.WeekStart;
import com.ralrolia.period.services.LocaleManager;
import com.ralrolia.period.services.SettingsStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class AppUtils {
    public static void hideKeyboard(View input, Context context) {
        if (input != null && context != null) {
            // A null view or context does nothing.
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View input, Context context) {
        if (input != null && context != null) {
            // The view takes focus before the show request.
            input.requestFocus();
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static float dpToPixels(float dp, Resources resources) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Wraps each case-insensitive match in a font tag of the given color and keeps the text's own
     * case, because the pieces are cut from sample. For example, "Abcab" with "ab" and "red" gives
     * <font color="red">Ab</font>c<font color="red">ab</font>. A null or empty highlight returns
     * sample unchanged.
     */
    public static String highlightMatches(String sample, String highlightSubstring, String color) {
        if (highlightSubstring != null && !highlightSubstring.isEmpty()) {
            String sampleLowerCase = sample.toLowerCase();
            String highlightLowerCase = highlightSubstring.toLowerCase();
            StringBuilder result = new StringBuilder();
            int position = 0;

            while (true) {
                int matchFoundPosition = sampleLowerCase.indexOf(highlightLowerCase, position);
                if (matchFoundPosition == -1) {
                    result.append(sample.substring(position, sample.length()));
                    return result.toString();
                }

                result.append(sample.substring(position, matchFoundPosition));
                result.append("<font color=\"").append(color).append("\">");
                result.append(sample.substring(matchFoundPosition, matchFoundPosition + highlightLowerCase.length()));
                result.append("</font>");
                // The search resumes after the match, so matches never overlap: "aaa" with "aa"
                // gives one wrapped "aa" followed by a plain "a".
                position = matchFoundPosition + highlightLowerCase.length();
            }
        } else
            return sample;
    }

    public static LocalDate minDate(LocalDate a, LocalDate b) {
        // For equal dates b is returned. It has the same value, so the choice has no effect.
        return (!a.isBefore(b)) ? b : a;
    }

    public static LocalDate maxDate(LocalDate a, LocalDate b) {
        return (!a.isAfter(b)) ? b : a;
    }

    // Crashes a copy running under another package name once its APK is older than 30 days.
    public static void verifyInstallSource(Context context) {
        boolean invalidSource = false;
        try {
            String packageName = "com.ralrolia.period";
            // If this package is not installed, the exception is swallowed by the catch below and
            // nothing happens.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            String sourceDir = info.sourceDir;
            File file = new File(sourceDir);
            // The APK file's last-modified time is used as the install date.
            long installDateUnix = file.lastModified();
            LocalDate installDate = new LocalDate(installDateUnix);
            String installerName = context.getPackageName();
            if (installerName != null && !installerName.isEmpty()) {
                if (!packageName.equals(installerName)) {
                    // A younger copy is not crashed. It only sends a non-fatal "package" exception
                    // to Crashlytics.
                    if(installDate.isBefore(new LocalDate().minusDays(30)))
                        invalidSource = true;
                    else Crashlytics.logException(new Exception("package"));

                }
            }
        } catch (Exception e) {}

        // The throw sits outside the try, so the catch-all above cannot swallow it.
        if(invalidSource)
            throw new NullPointerException();
    }

    public static LocalDate toLocalDate(Date date) {
        Calendar localCalendar = Calendar.getInstance();
        // The fields are read in the default time zone. MONTH is zero-based, hence the +1.
        localCalendar.clear();
        localCalendar.setTime(date);
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        return new LocalDate(year, month + 1, day);
    }

    /**
     * Only Sunday, Monday and Saturday have names, and 0 also maps to Saturday. Tuesday through
     * Friday fall back to SUNDAY.
     */
    public static String weekDayName(int dayNumber) {
        switch (dayNumber) {
            case Calendar.SUNDAY:
                return WeekStart.SUNDAY.name();
            case Calendar.SATURDAY:
                return WeekStart.SATURDAY.name();
            case 0:
                return WeekStart.SATURDAY.name();
            case Calendar.MONDAY:
                return WeekStart.MONDAY.name();
            default:
                return WeekStart.SUNDAY.name();
        }
    }

    public static int parseFirstDayOfWeek(String day) {
        // The name is upper-cased first, so "monday" works. A name that is not a WeekStart
        // constant makes valueOf throw IllegalArgumentException.
        WeekStart weekStartDay = WeekStart.valueOf(day.toUpperCase());
        switch (weekStartDay) {
            case MONDAY: return java.util.Calendar.MONDAY;
            case SATURDAY: return java.util.Calendar.SATURDAY;
        }
        // Every constant other than MONDAY and SATURDAY ends up here as Calendar.SUNDAY.
        return java.util.Calendar.SUNDAY;
    }

    public static int getFirstDayOfWeek(Context context) {
        SettingsStore settingsStore = SettingsStore.getInstance(context.getApplicationContext());
        String firstDayOfWeek = settingsStore.getFirstDayOfWeek();
        if(firstDayOfWeek.isEmpty()) {
            LocaleManager localeManager = LocaleManager.getInstance(context);
            Calendar cal = Calendar.getInstance(localeManager.getLocale());
            int firstDay = cal.getFirstDayOfWeek();
            // The locale's raw Calendar value is returned, but only its WeekStart name is stored,
            // and later calls parse that name.
            settingsStore.setFirstDayOfWeek(AppUtils.weekDayName(firstDay));
            return firstDay;
        }
        else return AppUtils.parseFirstDayOfWeek(firstDayOfWeek);
    }
}
