/*
 * Builds one clickable feedback row whose label shows the text from a FeedbackItemData, and
 * forwards a tap anywhere on the row to the caller's ItemClickListener.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolia.period.R;

public class FeedbackItem extends RelativeLayout {
    public static class FeedbackItemData {
        private String label;

        public FeedbackItemData(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public interface ItemClickListener {
        void onSelected();
    }

    public FeedbackItem(Context context, FeedbackItemData feedbackItem, final ItemClickListener listener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole row and not only the label.
        View itemView = inflater.inflate(R.layout.feedback_item, this, true);
        TextView labelView = (TextView) itemView.findViewById(R.id.label);
        labelView.setText(feedbackItem.getLabel());
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelected();
            }
        });
    }
}
