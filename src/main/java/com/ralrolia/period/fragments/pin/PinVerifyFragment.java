package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.q;
import android.support.v7.a.c;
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

public class PinVerifyFragment extends i implements PinEditorFragment.PinEditorListener, SecurityQuestionFragment.SecurityQuestionListener {
    public static final String TAG = PinVerifyFragment.class.getSimpleName();
    private PinVerifyListener verifyListener;
    private PinEditorFragment pinEditor;
    private SecurityQuestionFragment questionFragment;
    private View headerView;
    private TextView headerText;
    private SettingsStore settingsStore;
    private AnalyticsTracker analytics;

    public void show(n supportFragmentManager) {
        q transaction = supportFragmentManager.a();
        transaction.b(R.id.main_container, this, TAG);
        transaction.b();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Context context = j().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(context);
        settingsStore = SettingsStore.getInstance(context);
    }

    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_fragment, container, false);
        headerView = v.findViewById(R.id.header_view);
        headerText = (TextView)v.findViewById(R.id.header_text);

        v.findViewById(R.id.back_button).setOnClickListener(createBackListener());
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
                replaceFragment(pinEditor);
                AppUtils.hideKeyboard(v, i());
                hideHeader();
            }
        };
    }

    private void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void onEditorReady() {
        pinEditor.clearPin();
    }

    @Override
    public void onPinComplete(String pinNumber) {
        String pin = settingsStore.getPinNumber();
        if (pinNumber.equals(pin)) {
            AppUtils.hideKeyboard(t(), i());
            analytics.logEvent("pin_correct");
            verifyListener.onPinVerified();
        } else {
            showToast(a(R.string.pin_incorrect_pin));
            analytics.logEvent("pin_incorrect");
            pinEditor.showForgotPin();
            pinEditor.showTitleAndReset(a(R.string.pin_enter_pin));
        }
    }

    @Override
    public void onForgotPin() {
        analytics.logEvent("forgot_pin_open");
        replaceFragment(questionFragment);
        headerView.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pin_security_question);
    }

    private void replaceFragment(i fragment) {
        q transaction = m().a();
        transaction.a(R.id.pin_container, fragment);
        transaction.b();
    }

    private void showToast(String value) {
        Toast toast = Toast.makeText(i(), value, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onQuestionSetupDone() {
        questionFragment.hideQuestionGroup();
        questionFragment.setTitle(settingsStore.getSecurityQuestion());
    }

    @Override
    public void onSecurityAnswerSaved(String question, String answer) {
        String security = settingsStore.getSecurityAnswer();
        if (security.equalsIgnoreCase(answer)) {
            AppUtils.hideKeyboard(t(), i());
            c.a_2 builder = new c.a_2(i());
            builder.b(String.format(a(R.string.pin_your_pin_is), settingsStore.getPinNumber()))
                    .a(a(R.string.app_ok), null);
            builder.b().show();
            replaceFragment(pinEditor);
            headerView.setVisibility(View.GONE);
            analytics.logEvent("pin_restored");
        } else {
            showToast(a(R.string.pin_incorrect_answer));
            questionFragment.clearAnswer();
            analytics.logEvent("pin_restore_failed");
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);
        try {
            verifyListener = (PinVerifyListener)j();
        } catch (ClassCastException e) {
            throw new ClassCastException(j().toString()
                    + " must implement " + PinVerifyListener.class);
        }
    }

    public interface PinVerifyListener {
        void onPinVerified();
    }
}
