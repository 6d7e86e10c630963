/*
 * Shows a set of security questions and an answer box, and reports the chosen question's text and
 * the typed answer to the parent fragment through SecurityQuestionListener. The done button is
 * enabled only while the answer text is non-empty. Once its views exist, it calls
 * onQuestionSetupDone so the parent can adjust the screen. The verify flow then hides the choices
 * and shows its stored question as the title, while setup leaves them visible.
 */
package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrolia.period.R;

public class SecurityQuestionFragment extends Fragment {
    public static final String TAG = SecurityQuestionFragment.class.getCanonicalName();
    private RadioGroup questionGroup;
    private EditText answerInput;
    private SecurityQuestionListener listener;
    private AppCompatButton doneButton;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.security_question_fragment, container, false);
        answerInput = (EditText)v.findViewById(R.id.input_password);
        answerInput.addTextChangedListener(createAnswerWatcher());
        titleView = (TextView)v.findViewById(R.id.title);
        questionGroup = (RadioGroup)v.findViewById(R.id.questions);
        doneButton = (AppCompatButton)v.findViewById(R.id.done);
        doneButton.setOnClickListener(createDoneListener());
        return v;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Does nothing while the fragment is not added.
     */
    public void hideQuestionGroup() {
        if (isAdded()) {
            questionGroup.setVisibility(View.GONE);
        }
    }

    public void clearAnswer() {
        // The null check lets the parent call this before the view exists.
        if (answerInput != null) {
            answerInput.setText("");
        }
    }

    private TextWatcher createAnswerWatcher() {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Checked on every edit: an empty answer disables done and greys its text, and any
            // other text enables it with white text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (value.isEmpty()) {
                    doneButton.setEnabled(false);
                    doneButton.setTextColor(Color.GRAY);
                } else {
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(Color.WHITE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Runs after onCreateView, so the parent can call setTitle and hideQuestionGroup from this
        // callback.
        listener.onQuestionSetupDone();
    }

    private View.OnClickListener createDoneListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the checked radio id into its child position and reads that button's label
                // as the question.
                int checkedId = questionGroup.getCheckedRadioButtonId();
                View button = questionGroup.findViewById(checkedId);
                int index = questionGroup.indexOfChild(button);
                RadioButton radioButton = (RadioButton)questionGroup.getChildAt(index);
                // Adding "" turns the CharSequence into a String.
                String question = radioButton.getText() + "";
                String answer = answerInput.getText() + "";
                listener.onSecurityAnswerSaved(question, answer);
                // Runs after the parent has handled the answer; setting empty text also fires the
                // watcher, which disables done again.
                clearAnswer();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The parent fragment, not the activity, must implement SecurityQuestionListener; the
            // rethrow adds the parent's name to the message.
            listener = (SecurityQuestionListener)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement " + SecurityQuestionListener.class);
        }
    }

    public interface SecurityQuestionListener {
        void onSecurityAnswerSaved(String question, String answer);

        void onQuestionSetupDone();
    }
}
