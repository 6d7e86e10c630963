/*
 * Guards the host activity behind the stored PIN. A child PinEditorFragment takes the entry, and a
 * correct one is reported to the activity through PinVerifyListener. A wrong entry shows the
 * forgot-PIN link. That link swaps in a SecurityQuestionFragment showing the stored question, and
 * a matching answer shows the stored PIN in a dialog and returns to the editor. Both child
 * instances are made once per view creation and reused as the user moves between them, and
 * headerView is visible only while the question is shown.
 */
package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.analytics.ScreenName;

public class PinVerifyFragment extends Fragment implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionListener {
    public static final String TAG = PinVerifyFragment.class.getSimpleName();
    private PinVerifyListener verifyListener;
    private PinEditorFragment pinEditor;
    private SecurityQuestionFragment questionFragment;
    private View headerView;
    private TextView headerText;
    private SettingsStore settingsStore;
    private AnalyticsTracker analytics;

    public void show(FragmentManager supportFragmentManager) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Replaces main_container without adding a back-stack entry.
        transaction.replace(R.id.main_container, this, TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(context);
        settingsStore = SettingsStore.getInstance(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_fragment, container, false);
        headerView = v.findViewById(R.id.header_view);
        headerText = (TextView)v.findViewById(R.id.header_text);

        v.findViewById(R.id.back_button).setOnClickListener(createBackListener());
        // The header starts hidden and is shown only while the security question takes the
        // editor's place.
        hideHeader();
        pinEditor = new PinEditorFragment();
        questionFragment = new SecurityQuestionFragment();
        replaceFragment(pinEditor);
        analytics.trackScreen(ScreenName.VERIFY_PIN);
        return v;
    }

    private View.OnClickListener createBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back from the question to the editor; the editor's view is created again,
                // so onEditorReady clears any earlier digits.
                replaceFragment(pinEditor);
                AppUtils.hideKeyboard(v, getContext());
                hideHeader();
            }
        };
    }

    private void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void onEditorReady() {
        // Called each time the editor's view is created, so coming back from the question screen
        // starts with empty boxes.
        pinEditor.clearPin();
    }

    @Override
    public void onPinComplete(String pinNumber) {
        String pin = settingsStore.getPinNumber();
        // String.equals, so the entry must match the stored digits exactly.
        if (pinNumber.equals(pin)) {
            AppUtils.hideKeyboard(getView(), getContext());
            analytics.logEvent("pin_correct");
            verifyListener.onPinVerified();
        } else {
            showToast(getString(R.string.pin_incorrect_pin));
            analytics.logEvent("pin_incorrect");
            // The forgot link shows only after a failed attempt.
            pinEditor.showForgotPin();
            pinEditor.showTitleAndReset(getString(R.string.pin_enter_pin));
        }
    }

    @Override
    public void onForgotPin() {
        analytics.logEvent("forgot_pin_open");
        replaceFragment(questionFragment);
        headerView.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pin_security_question);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pin_container, fragment);
        transaction.commit();
    }

    private void showToast(String value) {
        Toast toast = Toast.makeText(getContext(), value, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onQuestionSetupDone() {
        // Called from the question fragment's onViewCreated. Here the user answers instead of
        // choosing, so the choices are hidden and the stored question becomes the title.
        questionFragment.hideQuestionGroup();
        questionFragment.setTitle(settingsStore.getSecurityQuestion());
    }

    @Override
    public void onSecurityAnswerSaved(String question, String answer) {
        String security = settingsStore.getSecurityAnswer();
        // Case-insensitive, so "Blue" matches a stored "blue", but spaces still count.
        if (security.equalsIgnoreCase(answer)) {
            AppUtils.hideKeyboard(getView(), getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The stored PIN is put into the pin_your_pin_is format string and shown in a dialog,
            // then the editor is shown again for entry.
            builder.setMessage(String.format(getString(R.string.pin_your_pin_is), settingsStore.getPinNumber()))
                    .setPositiveButton(getString(R.string.app_ok), null);
            builder.create().show();
            replaceFragment(pinEditor);
            headerView.setVisibility(View.GONE);
            analytics.logEvent("pin_restored");
        } else {
            showToast(getString(R.string.pin_incorrect_answer));
            questionFragment.clearAnswer();
            analytics.logEvent("pin_restore_failed");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity, not the parent fragment, receives onPinVerified.
            verifyListener = (PinVerifyListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + PinVerifyListener.class);
        }
    }

    public interface PinVerifyListener {
        void onPinVerified();
    }
}
