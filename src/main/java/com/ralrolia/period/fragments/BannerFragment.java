/*
 * Shows an ad banner only when a network is active. A BannerAdListener then toggles the banner's
 * visibility as ads load or fail, and logs each ad event to analytics. onResume and onPause
 * forward the fragment lifecycle to the AdView, so onCreateView must have run before either is
 * called.
 */
package com.ralrolia.period.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.ralrolia.period.InternetChecker;
import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;

public class BannerFragment extends Fragment {
    private static final String TAG = BannerFragment.class.getCanonicalName();

    private View bannerView;
    private AdView adView;
    private AnalyticsTracker analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker comes from the application context, so it does not hold this activity.
        analytics = AnalyticsTracker.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        bannerView = inflater.inflate(R.layout.banner_fragment, container, false);
        // adView is set before the online check, so the calls in onResume() and onPause() find it even when
        // offline.
        adView = (AdView) bannerView.findViewById(R.id.adView);
        // This only checks for an active network. An unreachable network still triggers a load,
        // and a failure then hides the banner through the listener.
        if (InternetChecker.isOnline(getActivity())) {
            bannerView.setVisibility(View.VISIBLE);
            adView.setAdListener(new BannerAdListener());
            loadAd();
        } else {
            bannerView.setVisibility(View.GONE);
        }
        return bannerView;
    }

    /**
     * Any Throwable, including errors raised inside the ad library, is logged to Crashlytics and
     * hides the banner instead of crashing the screen.
     */
    private void loadAd() {
        try {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Requests from the listed device ids and the emulator are marked as test requests.
            addTestDevices(adRequestBuilder);
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);
        } catch (Throwable e) {
            Crashlytics.logException(e);
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView is resumed and paused even when offline, since it was inflated regardless of
        // the network check.
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    private void addTestDevices(AdRequest.Builder adRequestBuilder) {
        adRequestBuilder.addTestDevice("F82120FDF93454BF3A733045BB54969C");
        adRequestBuilder.addTestDevice("63888AFB196516F952539D2A9A59CB34");
        adRequestBuilder.addTestDevice("4FF58BEC09FC2D20894F97FF77745800");
        adRequestBuilder.addTestDevice("552BBAA90D42ED521FA7FB93716D2F21");
        adRequestBuilder.addTestDevice("1B625481288A084ABB282B151F214A9F");

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    }

    /**
     * The banner is hidden on each failure, together with its error code, and shown again on each
     * successful load. A later success therefore restores it after an earlier failure.
     */
    private class BannerAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bannerView.setVisibility(View.GONE);
            analytics.logEventWithCategory("ad load failed", "errorCode: " + errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            bannerView.setVisibility(View.VISIBLE);
            analytics.logEvent("ad load successful");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            analytics.logEvent("ad close");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            analytics.logEvent("ad left app");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            analytics.logEvent("ad open");
        }
    }
}
