/*
 * Turns the store's date-to-note map into display notes, newest first. It keeps only the notes
 * whose text or formatted date contains the current query, ignoring case. getTimeline reloads from
 * the store on each call, so it reflects the latest setNotes. The query persists in this instance
 * between calls.
 */
package com.ralrolia.period.fragments.timeline;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.ralrolia.period.services.SettingsStore;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimelineManager {
    private final SettingsStore storage;
    private String query = "";
    /**
     * Formatted dates read like "05 Mar 2016", with month names from the default locale. Searches
     * match against that text, so a query such as "mar" finds every March note.
     */
    private DateTimeFormatter format = DateTimeFormat.forPattern("dd MMM yyyy");

    public TimelineManager(Context context) {
        storage = SettingsStore.getInstance(context);
    }

    public List<TimelineNote> getTimeline() {
        List<TimelineNote> timelineNotes = loadEntries();
        Collections.sort(timelineNotes, new DateDescComparator());
        return filterByQuery(timelineNotes);
    }

    public boolean hasNotes() {
        return !storage.getNotes().isEmpty();
    }

    private List<TimelineNote> filterByQuery(List<TimelineNote> notes) {
        List<TimelineNote> filtered = new ArrayList<>();
        for (TimelineNote note : notes) {
            // An empty query keeps every note; otherwise a substring match in either field keeps
            // it.
            if (query.isEmpty()
                    || note.getNote().toLowerCase().contains(query.toLowerCase())
                    || note.getFormattedDate().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(note);
            }
        }
        return filtered;
    }

    private List<TimelineNote> loadEntries() {
        List<TimelineNote> notes = new ArrayList<>();
        Map<LocalDate, String> allNotes = storage.getNotes();
        for (Map.Entry<LocalDate, String> note : allNotes.entrySet()) {
            TimelineNote timelineNote = new TimelineNote();
            timelineNote.setDate(note.getKey());
            timelineNote.setFormattedDate(format.print(note.getKey()));
            timelineNote.setNote(note.getValue());
            notes.add(timelineNote);
        }
        return notes;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    private class DateDescComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareNotes((TimelineNote) lhs, (TimelineNote) rhs);
        }

        public int compareNotes(TimelineNote lhs, TimelineNote rhs) {
            // Negating LocalDate.compareTo puts later dates first. For example, 2016-03-05 against
            // 2016-01-10 compares positive, so the result is negative and March sorts ahead.
            return -lhs.getDate().compareTo(rhs.getDate());
        }
    }
}
