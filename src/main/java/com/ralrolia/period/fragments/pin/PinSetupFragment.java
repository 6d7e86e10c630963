/*
 * Runs first-time PIN setup as a nested flow. A PinEditorFragment child collects the PIN twice,
 * then a SecurityQuestionFragment child collects a question and an answer. pendingPin carries the
 * state across these steps. Only onSecurityAnswerSaved writes to SettingsStore, storing the PIN,
 * question and answer together before closing the screen.
 */
package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class PinSetupFragment extends Fragment implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionListener {
    public static final String TAG = PinSetupFragment.class.getSimpleName();
    private PinEditorFragment pinEditor;
    /**
     * Null until the first four digits arrive. After that it holds the PIN waiting for
     * confirmation and, once confirmed, the PIN to save. It is reset to null on a mismatch so
     * entry starts over.
     */
    private String pendingPin = null;
    private SettingsStore settingsStore;
    private Context context;
    private AnalyticsTracker analytics;

    /**
     * Added to the back stack under TAG so that the popBackStack in closeSetup goes back to the
     * previous screen.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.full_screen_container, this, TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(context);
        settingsStore = SettingsStore.getInstance(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_fragment, container, false);
        v.findViewById(R.id.back_button).setOnClickListener(createBackListener());
        // A new editor for each view creation; onViewCreated puts it in the child container.
        pinEditor = new PinEditorFragment();
        analytics.logEvent("setup_pin_open");
        return v;
    }

    private View.OnClickListener createBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSetup();
            }
        };
    }

    private void closeSetup() {
        AppUtils.hideKeyboard(getView(), getContext());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes this fragment, then pops the back-stack entry that show added.
        transaction.remove(this);
        transaction.commit();

        fragmentManager.popBackStack();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        replaceFragment(pinEditor);
    }

    /**
     * Setup keeps pendingPin when the editor view is created, so there is nothing to reset.
     */
    @Override
    public void onEditorReady() {

    }

    @Override
    public void onPinComplete(String pin) {
        // Example: entering 1234 stores it and asks for confirmation. Entering 1234 again moves on
        // to the security question, while 1243 clears pendingPin and returns to the first prompt.
        if (pendingPin == null) {
            pendingPin = pin;
            pinEditor.showTitleAndReset(getString(R.string.pin_confirm_pin));
            analytics.logEvent("setup_pin_entered");
        } else {
            if (pin.equals(pendingPin)) {
                replaceFragment(new SecurityQuestionFragment());
                analytics.logEvent("setup_pin_reentered");
            } else {
                pendingPin = null;
                pinEditor.showTitleAndReset(getString(R.string.pin_enter_pin));
                showToast(getString(R.string.pin_not_matched));
                analytics.logEvent("setup_pin_not_match");
            }
        }
    }

    @Override
    public void onForgotPin() {
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.pin_container, fragment);
        transaction.commit();
    }

    private void showToast(String value) {
        Toast toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Left empty so the question list stays visible and a question can be chosen during setup.
     */
    @Override
    public void onQuestionSetupDone() {

    }

    @Override
    public void onSecurityAnswerSaved(String question, String answer) {
        showToast(getString(R.string.pin_enabled));
        // pendingPin is the confirmed PIN here, because the question step is reached only after a
        // match.
        settingsStore.setPinNumber(pendingPin);
        settingsStore.setSecurityQuestion(question);
        settingsStore.setSecurityAnswer(answer);
        analytics.logEventWithCategory("security_answer_set", String.format("question: %s", question));
        closeSetup();
    }
}
