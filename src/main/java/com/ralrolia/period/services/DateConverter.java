/*
 * Converts between "dd-MM-yyyy" strings and Joda LocalDate values, for single dates, date sets and
 * maps of notes keyed by date. Each collection method builds a new sorted container and passes
 * every element through parseDate or formatDate, which share the one static formatter.
 */
package com.ralrolia.period.services;

import java.util.Map;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateConverter {
    /**
     * With this pattern, 5 March 2017 prints as "05-03-2017". Joda formatters are immutable, so
     * one shared static instance serves every caller.
     */
    public static final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy");

    public static NavigableSet<LocalDate> parseDates(NavigableSet<String> dates) {
        // A TreeSet returns the dates in calendar order rather than in the input's string order,
        // which for this pattern sorts by day first. Two strings that parse to the same date
        // collapse into one entry.
        NavigableSet<LocalDate> result = new TreeSet<>();
        for (String date : dates) {
            // parseLocalDate throws on a malformed string, which aborts the whole conversion.
            result.add(parseDate(date));
        }

        return result;
    }

    public static SortedMap<LocalDate, String> parseNotes(SortedMap<String, String> notes) {
        SortedMap<LocalDate, String> result = new TreeMap<>();
        for (Map.Entry<String, String> noteEntry : notes.entrySet()) {
            // If two keys parse to the same date, the later key in the input's order overwrites
            // the earlier note.
            result.put(parseDate(noteEntry.getKey()), noteEntry.getValue());
        }

        return result;
    }

    public static SortedSet<String> formatDates(SortedSet<LocalDate> dates) {
        // The result is ordered as strings, so "01-12-2017" comes before "02-01-2017".
        SortedSet<String> result = new TreeSet<>();
        for (LocalDate date : dates) {
            result.add(formatDate(date));
        }

        return result;
    }


    public static SortedMap<String, String> formatNotes(SortedMap<LocalDate, String> notes) {
        SortedMap<String, String> result = new TreeMap<>();
        for (Map.Entry<LocalDate, String> noteEntry : notes.entrySet()) {
            result.put(formatDate(noteEntry.getKey()), noteEntry.getValue());
        }

        return result;
    }

    public static LocalDate parseDate(String date) {
        return formatter.parseLocalDate(date);
    }

    public static String formatDate(LocalDate date) {
        return formatter.print(date);
    }
}
