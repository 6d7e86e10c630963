/*
 * Exercises the lock screen that appears at start when a PIN is stored. It covers digit entry, the
 * four filled or empty boxes, delete and clear, wrong PIN handling, and recovery through the
 * security question. It reuses the type, inner and title helpers from PinSetupFragmentTest. It
 * reads each box's state from Robolectric's shadow of its background drawable.
 */
package com.ralrolia.period.fragments.pin;

import static com.ralrolia.period.fragments.pin.PinSetupFragmentTest.inner;
import static com.ralrolia.period.fragments.pin.PinSetupFragmentTest.title;
import static com.ralrolia.period.fragments.pin.PinSetupFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PinVerifyFragmentTest extends AppTestBase {
    /**
     * Four boxes, one per PIN digit; a fifth digit typed is ignored, as the pad test shows.
     */
    private static final int[] BOXES = {R.id.pinBox0, R.id.pinBox1, R.id.pinBox2, R.id.pinBox3};

    /**
     * Storing a PIN and a question before start makes startMain show the verify fragment in
     * main_container instead of MainFragment.
     */
    private MainActivity startLocked() {
        store().setSettingsConfigured(true);
        store().setPinNumber("1245");
        store().setSecurityQuestion("In which city were you born?");
        store().setSecurityAnswer("Paris");
        return startMain();
    }

    /** Which boxes show a digit, as a string of 1 (full) and 0 (empty). */
    private static String boxes(View pad) {
        StringBuilder filled = new StringBuilder();
        for (int id : BOXES) {
            // getCreatedFromResId gives the drawable resource the background was made from; any
            // box not using pin_oval_full counts as empty.
            int res = shadowOf(pad.findViewById(id).getBackground()).getCreatedFromResId();
            filled.append(res == R.drawable.pin_oval_full ? '1' : '0');
        }
        return filled.toString();
    }

    @Test
    public void rightPinOpensMainScreen() {
        MainActivity main = startLocked();
        type(fragmentIn(main, R.id.main_container), "1245");
        assertTrue(fragmentIn(main, R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void padDigitsDeleteAndClear() {
        MainActivity main = startLocked();
        Fragment verify = fragmentIn(main, R.id.main_container);
        // "13" fills the first two boxes and delete removes only the last one, giving "1100" then
        // "1000".
        View pad = type(verify, "13");
        assertEquals("1100", boxes(pad));
        click(pad, R.id.buttonDelete);
        assertEquals("1000", boxes(pad));
        type(verify, "99");
        // buttonExit clears every typed digit and keeps the pad on screen.
        click(pad, R.id.buttonExit);
        assertEquals("0000", boxes(pad));
        // Delete with no digits leaves the pad empty, so the next digits still start from the
        // first box.
        click(pad, R.id.buttonDelete);
        // the fifth digit is ignored; 1, delete 3, then 2 4 5 is the stored PIN
        type(verify, "13");
        click(pad, R.id.buttonDelete);
        type(verify, "2459");
        assertTrue(fragmentIn(main, R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void wrongPinThenForgotAndSecurityAnswer() {
        MainActivity main = startLocked();
        Fragment verify = fragmentIn(main, R.id.main_container);
        View pad = type(verify, "9999");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the forgot link appears, the boxes reset to empty and the lock screen
        // stays.
        assertEquals(View.VISIBLE, pad.findViewById(R.id.forgot_pin).getVisibility());
        assertEquals("0000", boxes(pad));
        assertEquals("Enter PIN", title(pad));
        assertTrue(fragmentIn(main, R.id.main_container) instanceof PinVerifyFragment);

        click(pad, R.id.forgot_pin);
        View question = inner(verify).getView();
        assertEquals("In which city were you born?", title(question));
        // In recovery the list of questions is hidden and the stored question is shown as the
        // title.
        assertEquals(View.GONE, question.findViewById(R.id.questions).getVisibility());
        EditText answer = question.findViewById(R.id.input_password);
        answer.setText("Rome");
        click(question, R.id.done);
        assertEquals("Incorrect answer", ShadowToast.getTextOfLatestToast());
        // A wrong answer empties the answer field.
        assertEquals("", answer.getText().toString());

        // "PARIS" is accepted against the stored "Paris", so the answer check ignores case.
        answer.setText("PARIS");
        click(question, R.id.done);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your PIN is 1245", message.getText().toString());
        // After the right answer a dialog shows the stored PIN, and the inner fragment becomes the
        // PIN editor with the header hidden.
        assertTrue(inner(verify) instanceof PinEditorFragment);
        assertEquals(View.GONE, verify.getView().findViewById(R.id.header_view).getVisibility());
    }
}
