/*
 * Tests what a first launch and a launch with a stored PIN show. The splash screen starts
 * MainActivity and finishes. With settings not yet configured, MainActivity shows
 * InitialSettingsFragment full screen. Pressing Done stores the configured flag, empties the
 * full-screen container and leaves MainFragment with four tabs. With settings configured and a PIN
 * stored, the main container holds PinVerifyFragment instead.
 */
package com.ralrolia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ralrolia.period.fragments.InitialSettingsFragment;
import com.ralrolia.period.fragments.MainFragment;
import com.ralrolia.period.fragments.pin.PinVerifyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void freshInstallShowsInitialSettingsThenMainScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash screen started is reused, so MainActivity receives whatever the
        // splash screen put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        System.out.println("Started: " + next.getComponent().getShortClassName() + " showing "
                + fragmentIn(main, R.id.full_screen_container).getClass().getSimpleName());
        assertTrue(fragmentIn(main, R.id.full_screen_container) instanceof InitialSettingsFragment);

        click(fragmentIn(main, R.id.full_screen_container).getView(), R.id.done);
        // Moving the looper clock 600 ms ahead runs work posted with a delay of up to that long
        // before the containers are checked.
        idleFor(600);
        assertTrue(store().isSettingsConfigured());
        assertEquals(null, fragmentIn(main, R.id.full_screen_container));
        MainFragment mainFragment = (MainFragment) fragmentIn(main, R.id.main_container);
        TabLayout tabs = mainFragment.getView().findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        System.out.println("After Done: " + mainFragment.getClass().getSimpleName() + " with " + tabs.getTabCount() + " tabs");
    }

    @Test
    public void storedPinShowsPinCheck() {
        store().setSettingsConfigured(true);
        store().setPinNumber("1234");
        MainActivity main = startMain();
        assertTrue(fragmentIn(main, R.id.main_container) instanceof PinVerifyFragment);
    }
}
