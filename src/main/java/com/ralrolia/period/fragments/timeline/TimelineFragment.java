/*
 * Shows the stored notes as a searchable, newest-first list, with separate empty states for no
 * notes at all and for no search matches. TimelineManager loads and filters notes from the
 * SettingsStore singleton, and TimelineAdapter renders them. refreshContent moves data from one to
 * the other; it runs when the view is built, after each search, and whenever the store reports a
 * change. Tapping a row or the add button opens NotesFragment for that date. A parent fragment,
 * when present, must implement TimelineActionListener, which onAttach checks, to receive the
 * no-data button's click.
 */
package com.ralrolia.period.fragments.timeline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolia.period.R;
import com.ralrolia.period.fragments.NotesFragment;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;
import com.ralrolia.period.views.SearchView;

import java.util.List;

import org.joda.time.LocalDate;

public class TimelineFragment extends Fragment
        implements AdapterView.OnItemClickListener, SettingsStore.SettingsListener {

    private static final String TAG = TimelineFragment.class.getCanonicalName();
    private TimelineAdapter adapter;
    private TimelineManager manager;
    private SettingsStore storage;
    private AnalyticsTracker analytics;
    private View timelineView;
    private View noResultsView;
    private View noDataView;
    private ListView listView;
    private SearchView searchView;
    private TimelineActionListener listener;

    // Sets up analytics and the settings store
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context goes to the store because the SettingsStore singleton keeps
        // whichever context first creates it.
        Context context = getActivity().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(context.getApplicationContext());
        storage = SettingsStore.getInstance(context);
    }

    // Inflates the timeline layout and wires up its views
    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        noDataView = view.findViewById(R.id.no_data_text);
        noResultsView = view.findViewById(R.id.timeline_no_results_found);
        timelineView = view.findViewById(R.id.timeline_view);
        searchView = (SearchView) view.findViewById(R.id.timeline_search);
        // A new manager is made each time the view is built, so the search query starts empty
        // whenever the view is rebuilt.
        manager = new TimelineManager(getContext());

        view.findViewById(R.id.add_notes_fab).setOnClickListener(new AddNoteClickListener());

        searchView.setSearchViewListener(new SearchListener());
        adapter = new TimelineAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.notes_timeline_list);
        // Empty text views act as top and bottom padding rows. They shift list positions by one,
        // which onItemClick accounts for.
        listView.addHeaderView(createSpacerView(8));
        listView.addFooterView(createSpacerView(28));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setupNoDataButton();
        // Content is loaded before the listener is registered, and onDestroyView removes the
        // listener again, so store changes only reach a live view.
        refreshContent();
        storage.addListener(this);
        return view;
    }

    /**
     * Chooses between three states. No stored notes shows the no-data view. Notes with no match
     * for the query show the list area plus the no-results view. Otherwise the filtered list is
     * shown. hasNotes ignores the query, so a search never brings back the no-data view.
     */
    private void refreshContent() {
        if (!manager.hasNotes()) {
            noDataView.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            timelineView.setVisibility(View.VISIBLE);
            List<TimelineNote> notes = manager.getTimeline();
            adapter.updateItems(notes, manager.getQuery());
            noResultsView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSettingsChanged() {
        refreshContent();
    }

    private void setupNoDataButton() {
        View button = noDataView.findViewById(R.id.no_data_next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener stays null when there is no parent fragment, because onAttach casts
                // null without error.
                if (listener != null) {
                    listener.onNextClicked();
                }
            }
        });
    }

    // Logs the screen when the fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // analytics is set in onCreate, and the visibility hint can arrive before that, so the
        // null check skips tracking then.
        if (isVisibleToUser && analytics != null) {
            Log.i(TAG, "Show timelineView fragment");
            analytics.trackScreen(ScreenName.TIMELINE);
        }
    }

    // Stops listening for settings changes and item clicks
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        storage.removeListener(this);
        listView.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used rather than the adapter because positions count the header
        // row: position 1 is adapter item 0.
        TimelineNote note = (TimelineNote) listView.getItemAtPosition(position);
        if (note != null) { // null for header and footer rows
            searchView.hideKeyboard();
            analytics.logEventWithCategory("timeline_edit_note", "Date: " + note.getDate());
            openDateDetails(note.getDate());
        }
    }

    public void hideSearchKeyboard() {
        if (searchView != null) {
            searchView.hideKeyboard();
        }
    }

    private TextView createSpacerView(int dp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        return view;
    }

    // Requires the host to implement TimelineActionListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (TimelineActionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement " + TimelineActionListener.class);
        }
    }

    private void openDateDetails(LocalDate date) {
        // Returns without opening anything until onCreateView has run.
        if (listView == null) {
            return;
        }
        NotesFragment.newInstance(date).show(getActivity());
    }

    public interface TimelineActionListener {

        void onNextClicked();
    }

    private class SearchListener implements SearchView.OnSearchListener {

        @Override
        public void onSearch(String query) {
            // The query is stored before refreshContent so the manager filters with it, and the
            // count logged below is read after the refresh.
            manager.setQuery(query);
            refreshContent();
            String param = "query: " + query + ", found results: " + adapter.getCount();
            analytics.logEventWithCategory("timeline_fragment_search", param);
        }
    }

    private class AddNoteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            analytics.logEvent("timeline_fragment_fab");
            // The add button opens today's date.
            openDateDetails(new LocalDate());
        }
    }
}
