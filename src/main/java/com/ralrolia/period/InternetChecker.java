/*
 * Checks connectivity in two stages. isOnline asks the ConnectivityManager whether an active
 * network is reported. checkInternet runs that check and, if it passes, makes an HTTP request on a
 * background AsyncTask, then reports the result to a ConnectionListener on the UI thread.
 * showNoInternetDialog shows a message dialog with a single OK button.
 */
package com.ralrolia.period;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class for checking internet connection
 */
public class InternetChecker {
    /**
     * Check if device is online
     *
     * @param context - context
     * @param listener - connection change listener
     */
    public static void checkInternet(final Context context, final ConnectionListener listener) {
        // The request runs in doInBackground so the network I/O stays off the main thread.
        // onPostExecute then calls exactly one of the two listener methods.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;

                // With no active network, the request is skipped and result stays false, so the
                // listener gets onDisconnected.
                if (isOnline(context)) {
                    try {
                        URL url = new URL("http://www.google.com");
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setRequestProperty("User-Agent", "Test");
                        urlc.setRequestProperty("Connection", "close");
                        // The 1500 ms limit applies only to opening the connection.
                        urlc.setConnectTimeout(1500);
                        urlc.connect();

                        // Only a 200 status counts as connected. Any other status, a connect
                        // timeout or an IOException leaves result false.
                        result = (urlc.getResponseCode() == 200);
                        urlc.disconnect();
                    } catch (IOException ignored) {
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean isOnline) {
                if (isOnline) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }.execute();
    }

    /**
     * Show no internet dialog
     *
     * @param context - current context
     */
    public static void showNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.app_no_internet))
                .setPositiveButton(context.getString(R.string.app_ok), null)
                .create()
                .show();
    }

    /**
     * Check if device is online
     *
     * @param context - context
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // This only checks that some active network is reported. Whether that network is actually
        // connected is not examined.
        return ni != null;
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
