/*
 * Holds one timeline row: the note's date, that date already rendered as display text, and the
 * note's text. TimelineManager fills all three fields; the adapter and fragment only read them.
 */
package com.ralrolia.period.fragments.timeline;

import org.joda.time.LocalDate;

public class TimelineNote {
    private LocalDate date;
    private String formattedDate;
    private String note;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
