/*
 * Drives the first-run settings screen through the real activity. It steps the period and cycle
 * length selectors to their limits, checking the stored value, the latest toast and the plus
 * button's enabled state. It then opens the terms and privacy pages, each in a dialog, and
 * finishes with Done. The private helpers walk a dialog's view tree to find the WebView whose
 * loaded URL is checked. All steps share one activity and must run in this order, because each
 * check reads state that earlier clicks left in the store and in the dialog list.
 */
package com.ralrolia.period.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrolia.period.AppTestBase;
import com.ralrolia.period.MainActivity;
import com.ralrolia.period.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InitialSettingsTest extends AppTestBase {
    @Test
    public void lengthsStopAtTheirLimitsPagesOpenAndDoneShowsUsageOnce() throws Exception {
        MainActivity main = startMain();
        View settings = fragmentIn(main, R.id.full_screen_container).getView();
        ViewGroup selectors = settings.findViewById(R.id.personal_settings_view);

        // Child 1 of the selector group is the period row. The loop clicks plus eight times (i =
        // 4..11), taking the stored length from 4 to 12, and no toast has appeared yet.
        View period = selectors.getChildAt(1);
        for (int i = 4; i < 12; i++) {
            click(period, R.id.plus);
        }
        assertEquals(12, store().getMenstruationLength());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A ninth click at 12 changes nothing: it shows the max-value toast and disables plus. One
        // minus click then brings the length to 11 and enables plus again.
        click(period, R.id.plus);
        assertEquals(12, store().getMenstruationLength());
        assertEquals(main.getString(R.string.settings_max_value), ShadowToast.getTextOfLatestToast());
        assertFalse(period.findViewById(R.id.plus).isEnabled());
        click(period, R.id.minus);
        assertEquals(11, store().getMenstruationLength());
        assertTrue(period.findViewById(R.id.plus).isEnabled());

        View cycle = selectors.getChildAt(2);
        // Eleven minus clicks (i = 28 down to 18) from a cycle length of 28: the tenth reaches 18,
        // and the eleventh is refused with the min-value toast.
        for (int i = 28; i >= 18; i--) {
            click(cycle, R.id.minus);
        }
        assertEquals(18, store().getCycleLength());
        assertEquals(main.getString(R.string.settings_min_value), ShadowToast.getTextOfLatestToast());

        click(settings, R.id.termsButton);
        assertEquals("file:///android_asset/terms.html", shadowOf(webViewIn(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        // Dismissing the page first means the next getLatestDialog call returns the privacy dialog
        // and not the terms one.
        ShadowDialog.getLatestDialog().dismiss();
        click(settings, R.id.privacyButton);
        assertEquals("file:///android_asset/privacy.html", shadowOf(webViewIn(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        // A positive first byte shows that the asset behind the URL exists and is not empty.
        assertTrue(main.getAssets().open("privacy.html").read() > 0);
        ShadowDialog.getLatestDialog().dismiss();

        click(settings, R.id.done);
        // The configured flag and the usage dialog are only checked after this idleFor(600).
        idleFor(600);
        assertTrue(store().isSettingsConfigured());
        Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue(usage.isShowing());
        assertEquals(main.getString(R.string.calendar_help),
                ((TextView) usage.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        usage.dismiss();
        // A second onSettingsDone after the usage dialog was dismissed opens nothing new: the
        // latest dialog is the same object, and it is not showing.
        main.onSettingsDone();
        idle();
        assertSame(usage, ShadowDialog.getLatestDialog());
        assertFalse(usage.isShowing());
    }

    private static WebView webViewIn(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order. It returns the first WebView found, or null when the
     * subtree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
