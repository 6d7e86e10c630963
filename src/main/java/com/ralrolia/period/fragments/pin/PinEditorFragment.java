/*
 * Collects a four-digit PIN from an on-screen keypad and hands it to the parent fragment, which
 * must implement PinEditorListener. Digit presses add to the pin string and fill the matching
 * indicator box, and delete and clear undo that. Once four digits are in, submission is posted to
 * a Handler, so the parent gets onPinComplete after the click handler has finished. The parent
 * controls the rest through showForgotPin, showTitleAndReset and clearPin. onAttach must run
 * before onCreateView, because creating the view calls onEditorReady on the listener.
 */
package com.ralrolia.period.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class PinEditorFragment extends Fragment {
    public static final String TAG = PinEditorFragment.class.getSimpleName();
    private Context context;
    /**
     * Digits typed so far, never longer than four; box i of pinBoxes shows whether digit i has
     * been entered.
     */
    private String pin = "";
    /**
     * Indicator views in left-to-right order; the digit and delete listeners index into it with
     * pin.length() - 1, so it needs four entries to match the four-digit limit.
     */
    private List<View> pinBoxes = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * The parent fragment, set in onAttach; every callback in this class goes to it.
     */
    private PinEditorListener listener;
    private View forgotPinView;
    private TextView titleView;
    private AnalyticsTracker analytics;
    private SettingsStore settingsStore;

    public interface PinEditorListener {
        void onEditorReady();

        void onPinComplete(String pin);

        void onForgotPin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for fillPinBox and emptyPinBox, which use it to load the indicator drawables.
        context = getContext();
        analytics = AnalyticsTracker.getInstance(context);
        settingsStore = SettingsStore.getInstance(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_editor_fragment, container, false);
        // Each digit button gets its own listener instance, but they all run the same code, which
        // tells the digits apart by view id.
        v.findViewById(R.id.button0).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button1).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button2).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button3).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button4).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button5).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button6).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button7).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button8).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button9).setOnClickListener(createDigitListener());
        v.findViewById(R.id.button9).setOnClickListener(createDigitListener());
        v.findViewById(R.id.buttonExit).setOnClickListener(createClearListener());
        v.findViewById(R.id.buttonDelete).setOnClickListener(createDeleteListener());
        // Cleared first because this field outlives the view, so a second onCreateView would
        // otherwise add four more boxes and shift the indices.
        pinBoxes.clear();
        pinBoxes.add(v.findViewById(R.id.pinBox0));
        pinBoxes.add(v.findViewById(R.id.pinBox1));
        pinBoxes.add(v.findViewById(R.id.pinBox2));
        pinBoxes.add(v.findViewById(R.id.pinBox3));
        forgotPinView = v.findViewById(R.id.forgot_pin);
        titleView = (TextView)v.findViewById(R.id.title);
        forgotPinView.setOnClickListener(createForgotListener());
        // Runs on every view creation so the parent can reset state; PinVerifyFragment uses it to
        // clear the pin when the editor is shown again.
        listener.onEditorReady();
        return v;
    }

    private View.OnClickListener createForgotListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForgotPin();
            }
        };
    }

    private View.OnClickListener createDigitListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses after the fourth digit are ignored until delete, clear or clearPin
                // shortens the pin.
                if (pin.length() < 4) {
                    Integer value = null;
                    switch (v.getId()) {
                        case R.id.button0:
                            value = 0;
                            break;
                        case R.id.button1:
                            value = 1;
                            break;
                        case R.id.button2:
                            value = 2;
                            break;
                        case R.id.button3:
                            value = 3;
                            break;
                        case R.id.button4:
                            value = 4;
                            break;
                        case R.id.button5:
                            value = 5;
                            break;
                        case R.id.button6:
                            value = 6;
                            break;
                        case R.id.button7:
                            value = 7;
                            break;
                        case R.id.button8:
                            value = 8;
                            break;
                        case R.id.button9:
                            value = 9;
                            break;
                        default:
                            break;
                    }
                    if (value != null) {
                        pin = pin + value.toString();
                    }
                    // The newest digit sits at length - 1: pin "12" plus a press on 7 gives "127"
                    // and fills box 2.
                    View box = pinBoxes.get(pin.length() - 1);
                    fillPinBox(box);
                    // Reaching four digits submits once, since the length check above blocks any
                    // further presses.
                    if (pin.length() == 4) {
                        scheduleSubmit();
                    }
                }
            }
        };
    }

    private void scheduleSubmit() {
        Runnable submitCallback = new Runnable() {
            @Override
            public void run() {
                listener.onPinComplete(PinEditorFragment.this.pin);
            }
        };
        // Posting, even with a 1 ms delay, holds back onPinComplete until the current click has
        // returned, so the fourth box is filled before the parent reacts; the callback reads the
        // pin field when it runs, not when it was posted.
        handler.postDelayed(submitCallback, 1);
    }

    private View.OnClickListener createDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the last box before trimming: "127" empties box 2 and leaves "12".
                // Nothing happens when the pin is empty.
                if (!pin.isEmpty()) {
                    View box = pinBoxes.get(pin.length() - 1);
                    emptyPinBox(box);
                    pin = pin.substring(0, pin.length() - 1);
                }
            }
        };
    }

    /**
     * Bound to buttonExit; it wipes every digit and box, and does nothing when no digit has been
     * typed.
     */
    private View.OnClickListener createClearListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pin.isEmpty()) {
                    pin = "";
                    for (View box : pinBoxes) {
                        emptyPinBox(box);
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting a null parent succeeds, so only a parent of the wrong type reaches the
            // rethrow, which adds the parent's name to the message.
            listener = (PinEditorListener)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement " + PinEditorListener.class);
        }
    }

    private void fillPinBox(View v) {
        // Skips the drawable change when the fragment has no context.
        if (getContext() != null) {
            v.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_oval_full));
        }
    }

    private void emptyPinBox(View v) {
        v.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_oval));
    }

    /**
     * Shows the forgot-PIN link, whose clicks go to listener.onForgotPin.
     */
    public void showForgotPin() {
        forgotPinView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the prompt and discards the typed digits; the parents call it between entry steps
     * and after a wrong PIN.
     */
    public void showTitleAndReset(String title) {
        titleView.setText(title);
        clearPin();
    }

    /**
     * Unlike the clear button, this resets even when the pin is already empty; before onCreateView
     * fills pinBoxes it resets only the string.
     */
    public void clearPin() {
        pin = "";
        for (View box : pinBoxes) {
            emptyPinBox(box);
        }
    }
}
