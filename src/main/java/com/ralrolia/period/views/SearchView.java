/*
 * A search box built from an inflated layout that reports the full query to a listener on every
 * text change. A close icon is shown only while there is text. The search key and the close button
 * both hide the keyboard and the cursor, and each interaction is logged to analytics.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class SearchView extends FrameLayout {

    private EditText searchInput;
    private View closeIcon;
    private OnSearchListener listener;
    private final AnalyticsTracker analytics;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        analytics = AnalyticsTracker.getInstance(context);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the inflated layout a child of this FrameLayout, so the lookups
        // below search its views.
        View view = inflater.inflate(R.layout.search_view, this, true);

        searchInput = (EditText) view.findViewById(R.id.search_input);
        closeIcon = view.findViewById(R.id.search_close_icon);

        searchInput.addTextChangedListener(new TextChangeListener());
        searchInput.setOnEditorActionListener(new EditorActionListener());
        searchInput.setOnClickListener(new SearchInputClickListener());
        closeIcon.setOnClickListener(new CloseClickListener());

        // The cursor stays hidden until the input is tapped, and hideKeyboard hides it again.
        searchInput.setCursorVisible(false);
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboard(getRootView(), getContext());
        searchInput.setCursorVisible(false);
    }

    public void setSearchViewListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public interface OnSearchListener {
        void onSearch(String text);
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().isEmpty()) {
                // INVISIBLE keeps the icon's space in the layout, so the input does not shift as
                // text comes and goes.
                closeIcon.setVisibility(View.INVISIBLE);
            } else {
                closeIcon.setVisibility(VISIBLE);
            }

            if (listener != null) {
                // Clearing the text also reaches this point, so the listener gets an empty query.
                listener.onSearch(searchInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean result = false;

            // Only the search action is consumed; returning false for other actions leaves them to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                result = true;
                analytics.logEvent("text_search_keyboard_search_action");
            }

            return result;
        }
    }

    private class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text fires onTextChanged, which hides this icon and sends an empty
            // search to the listener.
            searchInput.setText("");
            hideKeyboard();
            analytics.logEvent("text_search_close_button");
        }
    }

    private class SearchInputClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            searchInput.setCursorVisible(true);
            analytics.logEvent("text_search_input_click");
        }
    }
}
