/*
 * Drives the PIN setup screen under Robolectric by tapping its on-screen digit pad. It checks the
 * enter and confirm steps, the security question step, and what the settings store holds
 * afterwards. The static helpers type, inner and title are also used by the verify test. type
 * finds the pad in the child fragment under pin_container, clicks one button per digit, then lets
 * 10 units of idle time pass before returning.
 */
package com.ralrolia.period.fragments.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.backup.SettingsFragmentTest;
import com.ralrolia.period.views.SwitchItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PinSetupFragmentTest extends AppTestBase {
    /**
     * Indexed by digit value, so DIGITS[c - '0'] maps '7' to R.id.button7; any character outside
     * '0' to '9' indexes out of range.
     */
    static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** Taps the digits on the PIN pad shown in the fragment's pin_container, then lets the submit run. */
    static View type(Fragment host, String digits) {
        // The pad is looked up before the clicks, so the returned view is the one that took the
        // digits even if the submit then swaps the child fragment.
        View pad = inner(host).getView();
        for (char c : digits.toCharArray()) {
            pad.findViewById(DIGITS[c - '0']).performClick();
        }
        idleFor(10);
        return pad;
    }

    static Fragment inner(Fragment host) {
        return host.getChildFragmentManager().findFragmentById(R.id.pin_container);
    }

    static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    private SwitchItem pinRow(MainActivity main) {
        View settings = SettingsFragmentTest.openSettings(main);
        // Child 1 of the settings list is taken as the PIN row, so these tests depend on that list
        // order.
        return (SwitchItem) SettingsFragmentTest.list(settings, R.id.settings_settings_list).getChildAt(1);
    }

    @Test
    public void pinSwitchSetsUpPinAndQuestionThenOffClearsThem() {
        store().setSettingsConfigured(true);
        MainActivity main = startMain();
        SwitchItem row = pinRow(main);
        row.findViewById(R.id.switch_element).performClick();
        idle();
        // Turning the switch on does not check the row yet; it becomes checked only once the whole
        // setup completes, as asserted further down.
        assertFalse(row.isChecked());
        Fragment setup = fragmentIn(main, R.id.full_screen_container);
        assertTrue(setup instanceof PinSetupFragment);

        assertEquals("Confirm PIN", title(type(setup, "1234")));
        // Typing the same four digits a second time confirms them and moves the inner fragment on
        // to the security question.
        type(setup, "1234");
        View question = inner(setup).getView();
        question.findViewById(R.id.question_2).performClick();
        TextView done = (TextView) question.findViewById(R.id.done);
        // Done stays disabled and grey until an answer is typed into the answer field.
        assertFalse(done.isEnabled());
        assertEquals(Color.GRAY, done.getCurrentTextColor());
        ((EditText) question.findViewById(R.id.input_password)).setText("Paris");
        assertTrue(done.isEnabled());
        click(question, R.id.done);

        assertEquals("1234", store().getPinNumber());
        assertEquals("In which city were you born?", store().getSecurityQuestion());
        assertEquals("Paris", store().getSecurityAnswer());
        assertEquals("PIN enabled", ShadowToast.getTextOfLatestToast());
        assertNull(fragmentIn(main, R.id.full_screen_container));
        assertTrue(row.isChecked());

        // Tapping the switch again turns the PIN off and clears the PIN, question and answer from
        // the store.
        row.findViewById(R.id.switch_element).performClick();
        idle();
        assertNull(store().getPinNumber());
        assertNull(store().getSecurityQuestion());
        assertNull(store().getSecurityAnswer());
    }

    @Test
    public void mismatchStartsOverAndMatchMovesToQuestion() {
        store().setSettingsConfigured(true);
        MainActivity main = startMain();
        // Clicking the row's notification view, not its switch, also opens the setup screen.
        pinRow(main).findViewById(R.id.notification).performClick();
        idle();
        Fragment setup = fragmentIn(main, R.id.full_screen_container);

        type(setup, "1234");
        // A confirmation that differs shows a toast and returns to the first step, so the same pad
        // now reads "Enter PIN".
        View pad = type(setup, "5678");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter PIN", title(pad));
        assertTrue(inner(setup) instanceof PinEditorFragment);

        assertEquals("Confirm PIN", title(type(setup, "5678")));
        type(setup, "5678");
        assertTrue(inner(setup) instanceof SecurityQuestionFragment);
    }
}
