/*
 * The base for headless fragments that run one Google Drive operation per connection.
 * requestConnection rejects a run while another is active and asks InternetChecker to check
 * connectivity. InternetChecker answers through onConnected() or onDisconnected(). onConnected()
 * builds a GoogleApiClient with Drive file scope, and the client's onConnected(Bundle) runs the
 * subclass's performDriveOperation. Every run should end in onDriveError or finishSuccess, and
 * both call disconnect. disconnect drops the client, clears connecting and removes the fragment.
 */
package com.ralrolia.period.services.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.ralrolia.period.InternetChecker;

public abstract class DriveBaseFragment extends Fragment
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, InternetChecker.ConnectionListener {
    protected GoogleApiClient googleApiClient;
    protected DriveOperationListener listener;
    /**
     * Set by requestConnection and cleared only by disconnect; it blocks a second run while one is
     * active.
     */
    protected boolean connecting = false;

    public interface DriveOperationListener {
        void onSuccess();
        void onFailure();
    }

    protected void requestConnection(DriveOperationListener listener) {
        if (connecting) {
            // The rejected caller is told right away, and the active run keeps its own listener.
            listener.onFailure();
            return;
        }

        connecting = true;
        this.listener = listener;
        InternetChecker.checkInternet(getContext(), this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called whenever the API client fails to connect.
        if (!isAdded()) {
            // With no Activity attached, no dialog or resolution can be shown.
            return;
        }

        if (!result.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
            onDriveError(null);
            return;
        }

        try {
            // 111 is the request code that onActivityResult checks.
            result.startResolutionForResult(getActivity(), 111);
        } catch (IntentSender.SendIntentException e) {
            onDriveError(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Reconnects the same client after the user resolves the problem, which
                        // leads again to onConnected(Bundle) or onConnectionFailed.
                        googleApiClient.connect();
                        break;

                    default:
                        onDriveError(null);
                        break;
                }

            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // GoogleApiClient calls this once the client is connected.
        performDriveOperation();
    }

    @Override
    public void onConnectionSuspended(int i) { }

    protected abstract void performDriveOperation();

    @Override
    public void onConnected() {
        if (googleApiClient != null) {
            // already connected
            return;
        }

        if (!isAdded()) {
            // fragment is not active
            return;
        }

        // The casts select the GoogleApiClient callback interfaces. This fragment also implements
        // InternetChecker.ConnectionListener, whose callback is this no-argument onConnected.
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDisconnected() {
        if (isAdded()) {
            InternetChecker.showNoInternetDialog(getContext());
        }
        // Reports failure and resets even when the fragment is detached.
        onDriveError(null);
    }

    /**
     * Reports failure through the listener, while it is still set, then resets the fragment so a
     * new run can start.
     */
    protected void onDriveError(Exception e) {
        if (e != null) {
            Log.e("google_drive_op", e.getMessage(), e);
            Crashlytics.logException(e);
        }
        if (listener != null) {
            listener.onFailure();
        }
        disconnect();
    }

    protected void finishSuccess() {
        if (listener == null) {
            // A missing listener is logged as a non-fatal exception, and the run still resets.
            Crashlytics.logException(new NullPointerException("listener is null"));
            disconnect();
        } else {
            listener.onSuccess();
            disconnect();
        }
    }

    private void disconnect() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            // Cleared so the next onConnected() builds a fresh client instead of returning early.
            googleApiClient = null;
        }
        connecting = false;
        if (isAdded()) {
            // The fragment removes itself, so each operation needs a newly attached one.
            // commitAllowingStateLoss allows removal after the Activity has saved its state, and
            // executePendingTransactions applies it at once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the listener cleared, callbacks that arrive after destruction report nothing.
        listener = null;
    }

    public void attach(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, "google_drive_op");
        transaction.commit();
        // Applies the add at once, so the fragment is added and onCreate has run before
        // startBackup or startRestore is called.
        fragmentManager.executePendingTransactions();
    }
}
