/*
 * Wraps a support-library alert dialog that collects free-text feedback and an optional email,
 * built once in the constructor from an inflated layout. show logs an open event and then displays
 * the dialog; the send button hands the typed text to the analytics tracker, while cancel only
 * dismisses.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class FeedbackDialog {
    private final android.support.v7.app.AlertDialog dialog;
    private EditText emailField, feedbackText;
    private final AnalyticsTracker tracker;

    private class SendClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both fields are read only at click time, and the code never clears them, so earlier
            // text stays in this instance's views.
            String feedbackCopy = feedbackText.getText().toString();
            String emailCopy = emailField.getText().toString();
            // Empty feedback sends nothing even if an email was typed, but an empty email still
            // sends: feedback "Too slow" with no email logs "Too slow Email ".
            if(!feedbackCopy.isEmpty()) {
                tracker.logEventSilently("rate_app_send_feedback", feedbackCopy + " Email " + emailCopy);
            }
        }
    }

    public FeedbackDialog(Context context) {
        tracker = AnalyticsTracker.getInstance(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.send_feedback_view, null, false);
        feedbackText = (EditText) layout.findViewById(R.id.send_feedback_text);
        emailField = (EditText) layout.findViewById(R.id.email);

        dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setNegativeButton(context.getString(R.string.app_cancel), null)
            .setPositiveButton(context.getString(R.string.rate_app_send), new SendClickListener())
            .setView(layout)
            .create();
    }

    public void show(String labelSuffix) {
        // The suffix follows a space, so show("x") logs "rate_app_feedback_dialog x".
        tracker.logEvent("rate_app_feedback_dialog " + labelSuffix);
        dialog.show();
    }
}
