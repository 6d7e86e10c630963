/*
 * Hosts the app's main screen in main_container. On create, it shows the initial-settings fragment
 * when no settings are configured and no periods are stored. It then shows either the PIN check,
 * when a PIN is stored, or MainFragment directly; after a PIN passes, onPinVerified swaps
 * MainFragment in. Activity results are passed to a child fragment of MainFragment, and each
 * onStop broadcasts a widget refresh.
 */
package com.ralrolia.period;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralrolia.period.fragments.InitialSettingsFragment;
import com.ralrolia.period.fragments.MainFragment;
import com.ralrolia.period.fragments.pin.PinVerifyFragment;
import com.ralrolia.period.services.SettingsStore;

public class MainActivity extends FragmentActivity implements InitialSettingsFragment.OnSettingsDoneListener, PinVerifyFragment.PinVerifyListener {
    private SettingsStore appDataStore;
    private MainFragment mainFragment;
    private static final String TAG = MainActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.appDataStore = SettingsStore.getInstance(this.getApplicationContext());
        Log.d(TAG, "Stating main activity...");
        this.setContentView(R.layout.main_activity);
        // A single MainFragment is created per onCreate and shared by showCalendar, onPinVerified,
        // onSettingsDone and onActivityResult.
        this.mainFragment = new MainFragment();
        this.showInitialSettingsIfNeeded();
        // A null PIN means no PIN is set, so the calendar opens without a check.
        if(this.appDataStore.getPinNumber() != null) {
            this.showPinCheck();
        } else {
            this.showCalendar();
        }
    }

    private void showInitialSettingsIfNeeded() {
        // The settings screen appears only when both hold: nothing is configured and the period
        // list is empty.
        if(!this.appDataStore.isSettingsConfigured() && this.appDataStore.getPeriods().isEmpty()) {
            new InitialSettingsFragment().showIn(this);
        }
    }

    @Override
    public void onSettingsDone() {
        this.mainFragment.showCalendarUsageDialog();
    }

    /**
     * Nothing is written to the bundle, not even by the superclass, so after recreation onCreate
     * builds the fragments afresh.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result reaches the fragment found under the tag "google_drive_op" inside
        // mainFragment. When that fragment is absent, the result is dropped.
        if (mainFragment != null) {
            Fragment fragment = mainFragment.getChildFragmentManager().findFragmentByTag("google_drive_op");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            // A null intent is logged to Crashlytics as a non-fatal error and is never passed to
            // the framework.
            Crashlytics.logException(new IllegalArgumentException("intent is null"));
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPinVerified() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // The same slide pair serves the forward transition and the back-stack pop.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        // Adding under MainFragment.TAG lets the fragment be looked up by that tag later.
        transaction.replace(R.id.main_container, this.mainFragment, MainFragment.TAG);
        transaction.commit();
    }

    private void showCalendar() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, this.mainFragment, MainFragment.TAG);
        transaction.commit();
    }

    private void showPinCheck() {
        PinVerifyFragment pinFragment = new PinVerifyFragment();
        pinFragment.show(this.getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.updateWidgets();
    }

    private void updateWidgets() {
        // The explicit intent carrying APPWIDGET_UPDATE and all ids of this provider makes
        // AppWidgetProvider call onUpdate, which redraws each widget.
        Intent intent = new Intent(this, MyWidgetProvider.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int[] ids = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), MyWidgetProvider.class));
        intent.putExtra("appWidgetIds", ids);
        this.sendBroadcast(intent);
    }
}
