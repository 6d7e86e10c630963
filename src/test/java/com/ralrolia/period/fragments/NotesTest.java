/*
 * Tests the full-screen notes editor against notes kept in the shared store. start seeds two notes
 * and launches the configured app. edit opens the editor for a day, optionally types and clicks a
 * button. answer presses a button on the latest confirmation dialog, and closed checks that the
 * editor has left the full-screen container. The tests chain these helpers, so edit needs start
 * first, and answer needs a click that raised a dialog.
 */
package com.ralrolia.period.fragments;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.ralrolia.period.*;

import java.util.*;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NotesTest extends AppTestBase {
    /**
     * Both days get saved notes in start: day has "Saved text" and other has "Other day".
     */
    private final LocalDate day = new LocalDate(2026, 5, 14);
    private final LocalDate other = new LocalDate(2026, 6, 2);
    private MainActivity main;
    private NotesFragment notes;

    private void start() {
        store().setSettingsConfigured(true);
        // The singleton map is copied into a mutable TreeMap, ordered by date, so that the second
        // note can be added before the map is stored.
        TreeMap<LocalDate, String> saved = new TreeMap<>(Collections.singletonMap(day, "Saved text"));
        saved.put(other, "Other day");
        store().setNotes(saved);
        main = startMain();
    }

    /** Opens the editor for the day, types the text unless null, and clicks the button unless 0. */
    private void edit(LocalDate date, String text, int button) {
        NotesFragment.newInstance(date).show(main);
        idle();
        // notes is reassigned on every edit, so field() and later clicks always act on the most
        // recently opened editor.
        notes = (NotesFragment) fragmentIn(main, R.id.full_screen_container);
        if (text != null) {
            field().setText(text);
        }
        if (button != 0) {
            click(notes.getView(), button);
        }
    }

    private TextView field() {
        return notes.getView().findViewById(R.id.notes_text);
    }

    private static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private boolean closed() {
        return fragmentIn(main, R.id.full_screen_container) == null;
    }

    @Test
    public void editorShowsSavedNoteDoneSavesAndAnEmptiedNoteIsRemoved() {
        start();
        edit(day, "New text", 0);
        assertEquals("14 May 2026", ((TextView) notes.getView().findViewById(R.id.date)).getText().toString());
        click(notes.getView(), R.id.done_button);
        assertEquals("New text", store().getNotes().get(day));
        // Done saves the typed text, shows the "Saved" toast and closes the editor; reopening the
        // day shows the saved text.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(closed());
        edit(day, null, 0);
        assertEquals("New text", field().getText().toString());
        // An emptied field does not store an empty string: Done deletes the day's entry.
        field().setText("");
        click(notes.getView(), R.id.done_button);
        assertTrue(closed() && !store().getNotes().containsKey(day));
    }

    @Test
    public void removeBackAndDatePickerAskFirst() {
        start();
        edit(other, null, R.id.remove_button);
        // The negative answer keeps both the note and the open editor, so the next remove click
        // goes to the same editor.
        answer(Dialog.BUTTON_NEGATIVE);
        assertEquals("Other day", store().getNotes().get(other));
        click(notes.getView(), R.id.remove_button);
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertTrue(closed() && !store().getNotes().containsKey(other));

        // Back with nothing typed closes the editor without asking, so the latest dialog is still
        // the earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        edit(day, null, R.id.back_button);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(closed());
        // Back after typing asks first. The negative answer discards the text, and the positive
        // answer saves it.
        edit(day, "Dropped", R.id.back_button);
        answer(Dialog.BUTTON_NEGATIVE); // Continue
        assertTrue(closed());
        assertEquals("Saved text", store().getNotes().get(day));
        edit(day, "Kept", R.id.back_button);
        answer(Dialog.BUTTON_POSITIVE); // Save
        assertTrue(closed());
        assertEquals("Kept", store().getNotes().get(day));

        // Changing the date with unsaved text also asks first; after the negative answer the date
        // picker opens.
        edit(day, "Changed", R.id.calendar_button);
        answer(Dialog.BUTTON_NEGATIVE);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (2026, 0, 2) is 2 January 2026, which LocalDate
        // writes as month 1. That day has no note, so the field is empty, and the discarded
        // "Changed" never reached the store.
        picker.updateDate(2026, 0, 2);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new LocalDate(2026, 1, 2), notes.getSelectedDate());
        assertEquals("", field().getText().toString());
        assertEquals("Kept", store().getNotes().get(day));
    }
}
