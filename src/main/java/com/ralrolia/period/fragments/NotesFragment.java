/*
 * Full-screen editor for the note kept for one date in a date-keyed map from SettingsStore.
 * newInstance stores the date as a string argument, onCreate parses it back, and onCreateView
 * reads the map and fills the text field and the date label. The text as loaded (originalText) is
 * the baseline for every change test. Saving, leaving with back and switching to another date
 * through the date picker all compare the field against it, and an UnsavedChangesGuard offers to
 * save or continue before leaving or switching. Every save or remove writes the whole map back to
 * the store.
 */
package com.ralrolia.period.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.SortedMap;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.DateConverter;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotesFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener
{

    /**
     * Used both as the fragment tag and as the back-stack entry name in show.
     */
    public static final String TAG = NotesFragment.class.getCanonicalName();
    private static final String BUNDLE_NOTES_DATE = "notes_date";
    /**
     * Label and analytics format: two-digit day, short month name, four-digit year.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd MMM yyyy");
    private SettingsStore store;
    private Context context;
    private AnalyticsTracker analytics;
    private LocalDate selectedDate;
    /**
     * Map read from store.getNotes() in onCreateView; edits made to it are persisted only when
     * passed back through store.setNotes.
     */
    private SortedMap<LocalDate, String> notes;
    private EditText notesField;
    /**
     * Text stored for selectedDate when it was last loaded, or null when that date had no note.
     */
    private String originalText;
    private TextView dateView;
    private DatePickerDialog datePicker;

    /**
     * The date travels as a string in the arguments bundle through DateConverter, so the same date
     * is available when onCreate runs after the fragment is re-created.
     */
    public static NotesFragment newInstance(LocalDate date)
    {
        NotesFragment fragment = new NotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NOTES_DATE, DateConverter.formatDate(date));
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Replaces whatever sits in full_screen_container and adds a back-stack entry, so system back
     * returns to the previous content.
     */
    public void show(FragmentActivity activity)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_right,
                R.anim.slide_in_right,
                R.anim.slide_out_right);
        transaction.replace(R.id.full_screen_container, this, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String dateStr = getArguments().getString(BUNDLE_NOTES_DATE);
        selectedDate = DateConverter.parseDate(dateStr);
        // Fails at once when parseDate yields nothing, before onCreateView would use selectedDate
        // to build the date picker.
        if (selectedDate == null)
        {
            throw new IllegalArgumentException("No date provided for notes editor");
        }
        context = getContext();
        analytics = AnalyticsTracker.getInstance(context);
        store = SettingsStore.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notes_fragment, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(new BackButtonListener());
        view.findViewById(R.id.done_button).setOnClickListener(new DoneButtonListener());
        view.findViewById(R.id.remove_button).setOnClickListener(new RemoveButtonListener());
        view.findViewById(R.id.calendar_button).setOnClickListener(createDateClickListener());
        notesField = (EditText) view.findViewById(R.id.notes_text);
        dateView = (TextView) view.findViewById(R.id.date);
        dateView.setOnClickListener(createDateClickListener());
        // The notes map is read again each time the view is created.
        notes = store.getNotes();
        //note: month for datepicker is zero based
        datePicker = new DatePickerDialog(getActivity(), this, selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth());
        // Must run after notesField and dateView are assigned, since loadNote writes to both.
        loadNote();
        // Runs after loadNote so originalText is set and the logged old length reflects the loaded
        // note.
        trackEvent("open note", null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.showKeyboard(notesField, getContext());
    }

    private void loadNote()
    {
        // For a date without a note this is null, and the field shows empty.
        originalText = notes.get(selectedDate);
        notesField.setText(originalText);
        notesField.requestFocus();
        // Puts the cursor at the start of the loaded text.
        notesField.setSelection(0);
        dateView.setText(getFormattedDate());
    }

    private void closeEditor()
    {
        // Hides the keyboard even when the fragment is no longer added; the transaction below
        // needs an attached activity.
        AppUtils.hideKeyboard(notesField, getContext());
        if (isAdded())
        {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.remove(this);
            transaction.commit();
            // Also pops the entry added in show, so no stale back-stack entry remains after the
            // removal.
            manager.popBackStack();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth)
    {
        //Note: month is zero based
        selectedDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        // Loads the note for the new date, replacing the field and resetting originalText; the
        // picker is only shown after the guard has let the switch through.
        loadNote();
        analytics.logEventWithCategory("notes_change_date", "new date: " + dateFormatter.print(selectedDate));
    }

    private void saveNote()
    {
        String noteText = notesField.getText().toString();
        // Unchanged means identical text, or an empty field where no note existed. Example:
        // original null with an empty field is a no-change exit, while original "a" with an empty
        // field removes the note.
        if (noteText.equals(originalText) || (originalText == null && noteText.isEmpty()))
        {
            trackEvent("note exit no change", noteText);
        }
        else
        {
            if (noteText.isEmpty())
            {
                notes.remove(selectedDate);
                trackEvent("remove note", noteText);
            }
            else
            {
                notes.put(selectedDate, noteText);
                trackEvent("add note", noteText);
            }
        }
        // The map is written back and the saved toast shown even when nothing changed.
        store.setNotes(notes);
        Toast.makeText(context, R.string.app_saved, Toast.LENGTH_SHORT).show();
    }

    private void trackEvent(String action, String newText)
    {
        // Only the lengths of the old and new text are logged, never the text itself.
        int oldLength = originalText != null ? originalText.length() : 0;
        int newLength = newText != null ? newText.length() : 0;
        analytics.logEventWithCategory(action, String.format("Date %s, old text length: %d, new text length: %d", selectedDate, oldLength, newLength));
    }

    public LocalDate getSelectedDate()
    {
        return selectedDate;
    }

    private String getFormattedDate()
    {
        return dateFormatter.print(getSelectedDate());
    }

    private View.OnClickListener createDateClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching dates replaces the field contents, so unsaved edits go through the
                // guard before the picker opens.
                new UnsavedChangesGuard()
                {
                    @Override
                    public void proceed()
                    {
                        if (datePicker != null)
                        {
                            datePicker.show();
                        }
                    }
                }.guardExit();
            }
        };
    }

    /**
     * Removes and persists at once, whatever the field holds. The toast and closeEditor only run
     * while isAdded() is true.
     */
    private void confirmRemove()
    {
        // Removal does not consult hasUnsavedChanges; it acts on the stored note for selectedDate.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.notes_remove));
        builder.setPositiveButton(getString(R.string.app_remove), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                notes.remove(selectedDate);
                store.setNotes(notes);
                trackEvent("note remove from dialog", "");
                if (isAdded())
                {
                    Toast.makeText(getContext(), R.string.app_removed, Toast.LENGTH_SHORT).show();
                    closeEditor();
                }
            }
        }).setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                trackEvent("note remove dialog close", "");
            }
        });
        builder.create().show();
    }

    private class RemoveButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            confirmRemove();
        }
    }

    private class DoneButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Saves while the field still holds the text, then removes the fragment.
            saveNote();
            closeEditor();
        }
    }

    private class BackButtonListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            new UnsavedChangesGuard()
            {
                @Override
                public void proceed()
                {
                    // Reached either with no edits or after the guard's dialog, where continue
                    // drops the edits and save has already stored them.
                    String noteText = notesField.getText().toString();
                    trackEvent("note exit no change", noteText);
                    closeEditor();
                }
            }.guardExit();
        }
    }

    /**
     * Subclasses supply proceed(); guardExit runs it at once when the field matches originalText
     * and otherwise only after the user answers a dialog.
     */
    private abstract class UnsavedChangesGuard
    {
        public void guardExit()
        {
            if (hasUnsavedChanges())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The negative button (continue) proceeds without saving; the positive one (save)
                // calls saveNote and then proceeds.
                builder.setTitle(R.string.notes_was_not_saved).setNegativeButton(R.string.app_continue, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        proceed();
                    }
                }).setPositiveButton(R.string.app_save, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveNote();
                        proceed();
                    }
                });
                builder.create().show();
            }
            else
            {
                proceed();
            }
        }

        public abstract void proceed();

        private boolean hasUnsavedChanges()
        {
            String noteText = notesField.getText().toString();
            // Mirrors saveNote's no-change test: a null original with an empty field counts as
            // unchanged.
            return
                    (originalText == null && !noteText.isEmpty())
                            || (originalText != null && !originalText.equals(noteText));
        }
    }
}
