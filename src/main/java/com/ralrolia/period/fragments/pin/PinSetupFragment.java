package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.j;
import android.support.v4.app.n;
import android.support.v4.app.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class PinSetupFragment extends i implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionListener {
    public static final String TAG = PinSetupFragment.class.getSimpleName();
    private PinEditorFragment pinEditor;
    private String pendingPin = null;
    private SettingsStore settingsStore;
    private Context context;
    private AnalyticsTracker analytics;

    public void show(j activity) {
        q transaction = activity.f().a();
        transaction.b(R.id.full_screen_container, this, TAG);
        transaction.a(TAG);
        transaction.b();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        context = j().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(context);
        settingsStore = SettingsStore.getInstance(context);
    }

    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_fragment, container, false);
        v.findViewById(R.id.back_button).setOnClickListener(createBackListener());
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
        AppUtils.hideKeyboard(t(), i());
        n fragmentManager = l();
        q transaction = fragmentManager.a();
        transaction.a(this);
        transaction.b();

        fragmentManager.c();
    }

    @Override
    public void a(View v, Bundle savedInstanceState) {
        replaceFragment(pinEditor);
    }

    @Override
    public void onEditorReady() {

    }

    @Override
    public void onPinComplete(String pin) {
        if (pendingPin == null) {
            pendingPin = pin;
            pinEditor.showTitleAndReset(a(R.string.pin_confirm_pin));
            analytics.logEvent("setup_pin_entered");
        } else {
            if (pin.equals(pendingPin)) {
                replaceFragment(new SecurityQuestionFragment());
                analytics.logEvent("setup_pin_reentered");
            } else {
                pendingPin = null;
                pinEditor.showTitleAndReset(a(R.string.pin_enter_pin));
                showToast(a(R.string.pin_not_matched));
                analytics.logEvent("setup_pin_not_match");
            }
        }
    }

    @Override
    public void onForgotPin() {
    }

    private void replaceFragment(i fragment) {
        q transaction = m().a();
        transaction.a(R.id.pin_container, fragment);
        transaction.b();
    }

    private void showToast(String value) {
        Toast toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onQuestionSetupDone() {

    }

    @Override
    public void onSecurityAnswerSaved(String question, String answer) {
        showToast(a(R.string.pin_enabled));
        settingsStore.setPinNumber(pendingPin);
        settingsStore.setSecurityQuestion(question);
        settingsStore.setSecurityAnswer(answer);
        analytics.logEventWithCategory("security_answer_set", String.format("question: %s", question));
        closeSetup();
    }
}
