/*
 * Shows the first-run settings screen full screen, with links to the terms and privacy pages.
 * showIn adds it only when no fragment with its tag is present. Pressing done removes the
 * fragment, marks settings as configured, logs the click and, 500 ms later, notifies the host
 * activity. onAttach requires that host to implement OnSettingsDoneListener, because the delayed
 * notification goes there.
 */
package com.ralrolia.period.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.views.PersonalSettingsView;
import com.ralrolia.period.views.WebViewDialog;

public class InitialSettingsFragment extends Fragment {
    public static final String TAG = InitialSettingsFragment.class.getCanonicalName();

    private OnSettingsDoneListener settingsListener;
    private SettingsStore periodService;
    private AnalyticsTracker analytics;

    public void showIn(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A repeated call finds the existing fragment by tag and adds nothing, so only one copy is
        // shown.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            // Show full screen initial settings view
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.full_screen_container, this, TAG);
            ft.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getActivity().getApplicationContext();
        analytics = AnalyticsTracker.getInstance(applicationContext);
        periodService = SettingsStore.getInstance(applicationContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.initial_settings_fragment, container, false);

        PersonalSettingsView settingsView = (PersonalSettingsView) view.findViewById(R.id.personal_settings_view);
        // The header of the shared settings view is hidden on this screen.
        settingsView.setHeaderVisibility(View.GONE);
        final View done = view.findViewById(R.id.done);
        view.findViewById(R.id.privacyButton).setOnClickListener(privacyClickListener());
        view.findViewById(R.id.termsButton).setOnClickListener(termsClickListener());

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is committed before the configured flag is stored and before the host is
                // notified.
                close();
                periodService.setSettingsConfigured(true);
                analytics.logEvent("settings_fab_clicked");
                // settingsListener was set in onAttach and is never cleared, so the delayed call
                // still reaches the host after this fragment is removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingsListener.onSettingsDone();
                    }
                }, 500);
            }
        });

        return view;
    }

    private void close() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Both the enter and exit animations are the slide-out; for a removal, the exit animation
        // is the one that plays.
        ft.setCustomAnimations(R.anim.slide_out_left, R.anim.slide_out_left);
        ft.remove(this);
        ft.commit();
        // This also pops the top back-stack entry of the activity's manager. showIn itself adds no
        // entry.
        fragmentManager.popBackStack();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host from getActivity() must implement OnSettingsDoneListener. Otherwise the cast error is
            // thrown again, naming that host.
            settingsListener = (OnSettingsDoneListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement " + OnSettingsDoneListener.class);
        }
    }

    private View.OnClickListener termsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pages come from HTML bundled in the app's assets.
                new WebViewDialog(getContext(), "file:///android_asset/terms.html").show();
                analytics.logEvent("open_terms_and_conditions");
            }
        };
    }

    private View.OnClickListener privacyClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebViewDialog(getContext(), "file:///android_asset/privacy.html").show();
                analytics.logEvent("open_privacy_policy");
            }
        };
    }

    public interface OnSettingsDoneListener {
        public void onSettingsDone();
    }
}
