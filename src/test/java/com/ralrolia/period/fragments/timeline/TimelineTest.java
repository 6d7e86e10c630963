/*
 * Tests the notes timeline tab. It covers listing stored notes newest first, the search box that
 * filters rows and highlights matches in both date and text, and opening a note in the editor. It
 * also covers the empty state and its buttons. openTimeline selects tab 1 and keeps the
 * TimelineFragment's view. row and search read the list adapter directly, where two positions, one
 * of them before the first note, are not note rows.
 */
package com.ralrolia.period.fragments.timeline;

import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.ralrolia.period.*;
import com.ralrolia.period.fragments.NotesFragment;

import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TimelineTest extends AppTestBase {
    private MainActivity main;
    private View view;

    private void openTimeline() {
        store().setSettingsConfigured(true);
        main = startMain();
        Fragment mainFragment = fragmentIn(main, R.id.main_container);
        ((TabLayout) mainFragment.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        for (Fragment f : mainFragment.getChildFragmentManager().getFragments()) {
            // Keeps the view of the TimelineFragment; other child fragments leave view unchanged.
            view = f instanceof TimelineFragment ? f.getView() : view;
        }
    }

    private ListView list() {
        return view.findViewById(R.id.notes_timeline_list);
    }

    /** Row i (0 = newest) as drawn, "date|note", with the highlighted parts in brackets. */
    private String row(int i) {
        // Adapter position i + 1, because position 0 is not a note row.
        View row = list().getAdapter().getView(i + 1, null, list());
        return marked(row, R.id.timeline_date) + "|" + marked(row, R.id.timeline_text);
    }

    private static String marked(View row, int id) {
        Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
        StringBuilder result = new StringBuilder(text);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Within each span the closing bracket goes in before the opening one, so the start offset
        // still points at the right character; over "Headache" with span 0–4 this gives
        // "Head]ache", then "[Head]ache".
        for (int i = spans.length - 1; i >= 0; i--) {
            result.insert(text.getSpanEnd(spans[i]), "]").insert(text.getSpanStart(spans[i]), "[");
        }
        return result.toString();
    }

    private int search(String query) {
        ((EditText) view.findViewById(R.id.search_input)).setText(query);
        idle();
        // Subtracts the two adapter positions that are not notes.
        return list().getAdapter().getCount() - 2;
    }

    @Test
    public void timelineListsNotesNewestFirstSearchesAndOpensANote() {
        TreeMap<LocalDate, String> notes = new TreeMap<>();
        notes.put(new LocalDate(2026, 3, 5), "Headache");
        notes.put(new LocalDate(2026, 11, 20), "Cramps and\nheadache");
        notes.put(new LocalDate(2025, 7, 1), "Mood");
        store().setNotes(notes);
        openTimeline();
        assertEquals(3, search(""));
        // Newest first, although the TreeMap given to the store is ordered oldest first.
        assertEquals("20 Nov 2026|Cramps and\nheadache", row(0));
        assertEquals("05 Mar 2026|Headache", row(1));
        assertEquals("01 Jul 2025|Mood", row(2));

        // Matching ignores case, finds text inside words and after a line break, and highlights it
        // with the note's own casing.
        assertEquals(2, search("HEAD"));
        assertEquals("20 Nov 2026|Cramps and\n[head]ache", row(0));
        assertEquals("05 Mar 2026|[Head]ache", row(1));
        // The formatted date is searched too, so "jul" matches the month in "01 Jul 2025".
        assertEquals(1, search("jul"));
        assertEquals("01 [Jul] 2025|Mood", row(0));
        assertEquals(0, search("nothing like this"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.timeline_no_results_found).getVisibility());

        // Closing the search clears it, hides the no-results text and brings back all three notes.
        click(view, R.id.search_close_icon);
        assertEquals(View.GONE, view.findViewById(R.id.timeline_no_results_found).getVisibility());
        // Position 2 is the second note, 05 Mar 2026, because position 0 is not a note.
        list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 0);
        idle();
        NotesFragment editor = (NotesFragment) fragmentIn(main, R.id.full_screen_container);
        assertEquals("Headache", ((TextView) editor.getView().findViewById(R.id.notes_text)).getText().toString());
    }

    @Test
    public void withoutNotesTheNoDataButtonShowsCalendarHelpAndAddOpensToday() {
        openTimeline();
        // With no notes stored, the timeline view is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.timeline_view).getVisibility());

        click(view, R.id.no_data_next_button);
        // The no-data button switches the pager to the calendar page at index 0 and shows the
        // calendar help for notes in a dialog.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(main.getString(R.string.calendar_help_notes),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        click(view, R.id.add_notes_fab);
        // The add button opens the notes editor on today's date.
        assertEquals(new LocalDate(), ((NotesFragment) fragmentIn(main, R.id.full_screen_container)).getSelectedDate());
    }
}
