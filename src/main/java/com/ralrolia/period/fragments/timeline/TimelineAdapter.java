/*
 * Feeds the timeline list: each row shows a note's date and text with query matches marked, plus a
 * vertical line colored from the date. The fragment hands a full replacement list and the current
 * query to updateItems. getView then reuses or inflates a row, finds its child views through a
 * ViewHolder kept in the row's tag, and binds the note. The query is held in a field, so every
 * later bind marks the same matches until the next updateItems call.
 */
package com.ralrolia.period.fragments.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;

import java.util.ArrayList;
import java.util.List;

class TimelineAdapter extends ArrayAdapter<TimelineNote> {

    /**
     * Holds color resource ids, not color values; pickColor resolves the chosen id on each bind.
     */
    private final List<Integer> colors = new ArrayList<>();
    private String highlightQuery;

    public TimelineAdapter(Context context) {
        super(context, R.layout.timeline_item);
        initColors();
    }

    private void initColors() {
        colors.add(R.color.timeline_blue);
        colors.add(R.color.timeline_green);
        colors.add(R.color.timeline_yellow);
    }

    /**
     * The query is set before the list changes, so rows bound after the change use the new query.
     */
    public void updateItems(List<TimelineNote> notes, String query) {
        highlightQuery = query;
        this.clear();
        this.addAll(notes);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = getOrCreateView(convertView, parent);
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        bindViewHolder(getItem(position), viewHolder);
        return rowView;
    }

    private View getOrCreateView(View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.timeline_item, parent, false);
            ViewHolder viewHolder = createViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }
        return rowView;
    }

    private ViewHolder createViewHolder(View rowView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.dateView = (TextView) rowView.findViewById(R.id.timeline_date);
        viewHolder.textView = (TextView) rowView.findViewById(R.id.timeline_text);
        viewHolder.lineView = rowView.findViewById(R.id.vertical_line);
        return viewHolder;
    }

    private void bindViewHolder(TimelineNote note, ViewHolder viewHolder) {
        viewHolder.dateView.setText(highlight(note.getFormattedDate(), highlightQuery));
        viewHolder.textView.setText(highlight(note.getNote(), highlightQuery));
        viewHolder.lineView.setBackgroundColor(pickColor(note));
    }

    /**
     * The same date string always gives the same color. Example: a hash of -7 becomes 7, and 7 % 3
     * = 1 picks the green entry.
     */
    private int pickColor(TimelineNote note) {
        int hash = note.getFormattedDate().hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        int colorNumber = hash % colors.size();
        return getContext().getResources().getColor(colors.get(colorNumber));
    }

    private Spanned highlight(String text, String query) {
        String myString = AppUtils.highlightMatches(text, query, "#FF5722");
        // Newlines become <br/> because Html.fromHtml treats raw newlines as plain whitespace.
        // Without this, a multi-line note would show on one line.
        String newLineReplaced = myString.replaceAll("\\n", "<br/>");
        return Html.fromHtml(newLineReplaced);
    }

    private class ViewHolder {
        TextView dateView;
        TextView textView;
        View lineView;
    }
}
