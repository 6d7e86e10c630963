/*
 * Headless fragment that drives a rate-the-app flow made of chained dialogs. promptIfEligible
 * decides whether to ask, opens the enjoying-the-app dialog, and records the prompt date and
 * count. Yes leads to a rate request whose five-star button opens the store page. Not really leads
 * to a feedback offer whose send button opens a FeedbackDialog. The listeners are static classes
 * that hold their own activity, source and store or analytics instances. Both the store path and
 * the feedback path set the rated flag, which stops any further prompts.
 */
package com.ralrolia.period.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import com.ralrolia.period.InternetChecker;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.views.FeedbackDialog;

/**
 * This fragment asks the user to rate the application if the user is happy
 * with it...and provides a feedback feature if the user expresses
 * dissatisfaction with the application
 * <p/>
 * The prompt is shown ONLY if the following criteria are met:
 * i)   The app has not been rated yet and the device is online
 * ii)  At least 30 days have passed since the last prompt (or since install)
 * iii) The prompt has been shown fewer than 3 times
 */
public class RateAppFragment extends Fragment
{
    public static String TAG = RateAppFragment.class.getSimpleName();
    private SettingsStore store;
    private AnalyticsTracker analytics;

    /**
     * The transaction is committed without a view and not run at once; promptIfEligible's
     * isAdded() check covers calls made before the fragment is attached.
     */
    public static RateAppFragment show(FragmentManager fragmentManager)
    {
        RateAppFragment fragment = new RateAppFragment();
        fragmentManager.beginTransaction().add(fragment, TAG).commit();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.store = SettingsStore.getInstance(getActivity().getApplicationContext());
        this.analytics = AnalyticsTracker.getInstance(getActivity());
    }

    public void promptIfEligible(String source)
    {
        // The && chain short-circuits, so the online and date checks run only while the app is
        // unrated; the count test allows at most three prompts.
        if (isAdded() && !store.isUserRatedApp() && InternetChecker.isOnline(getActivity()) && isPromptDue()
                && store.getRateAppDialogShownTimes() < 3)
        {
            showEnjoyDialog(source);
            analytics.logEvent("rate_app_dialog " + source);
            // Date and count are recorded when the dialog opens, before any answer, so a dismissed
            // prompt still uses one of the three and restarts the 30-day wait.
            store.setLastRateAppDialogDate(new LocalDate());
            store.setRateAppDialogShownTimes(store.getRateAppDialogShownTimes() + 1);
        }
    }

    public void showEnjoyDialog(String source)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The message resource takes the app name as its format argument.
        builder.setMessage(String.format(getString(R.string.rate_app_enjoy_app), getString(R.string.app_name)))
                .setNegativeButton(getString(R.string.rate_app_not_really), new RateAppFragment.FeedbackDialogListener(getActivity(), source, getContext()))
                .setPositiveButton(getString(R.string.rate_app_yes),
                        new RateAppFragment.RetryRateListener(getActivity(), source, getContext()));
        builder.create().show();
    }

    private boolean isPromptDue()
    {
        LocalDate dateOfLastPrompt = store.getLastRateAppDialogDate();
        // With no prompt recorded yet, the 30-day wait counts from the install date.
        return (dateOfLastPrompt == null) ? isOlderThanThirtyDays(getInstallDate()) : isOlderThanThirtyDays(dateOfLastPrompt);
    }

    private boolean isOlderThanThirtyDays(LocalDate someDate)
    {
        // Example: a date 30 days before today gives 30 and is due, while 29 is not.
        return Days.daysBetween(someDate, new LocalDate()).getDays() >= 30;
    }

    private LocalDate getInstallDate()
    {
        LocalDate installDate;
        try
        {
            // firstInstallTime is epoch milliseconds, turned into a LocalDate in the default time
            // zone.
            long installed = getContext().getPackageManager().getPackageInfo(getContext().getApplicationContext().getPackageName(), 0).firstInstallTime;
            installDate = new LocalDate(installed);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Falling back to today keeps isPromptDue false while no prompt date is stored.
            installDate = new LocalDate();
        }
        return installDate;
    }

    /**
     * Static so RetryRateListener can open the rate request from its own activity without a
     * fragment instance.
     */
    public static void showRateRequest(final Activity activity, final AnalyticsTracker analytics, final String source)
    {
        analytics.logEvent("rate_app_rate_dialog " + source);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.rate_app_message))
                .setPositiveButton(activity.getString(R.string.rate_app_5_star), new RateAppFragment.MarketRateListener(activity, source))
                .setNegativeButton(activity.getString(R.string.app_close), new RateAppFragment.RateCloseListener(activity, source))
                .create()
                .show();
    }

    // First level listeners
    public static class RetryRateListener implements DialogInterface.OnClickListener
    {

        private final Activity activity;
        private final String source;
        private final Context context;
        private final AnalyticsTracker analytics;

        public RetryRateListener(Activity activity, String source, Context context)
        {
            this.analytics = AnalyticsTracker.getInstance(activity);
            this.source = source;
            this.activity = activity;
            this.context = context;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            // Logs the rate dialog and shows it with this listener's activity and source.
            RateAppFragment.showRateRequest(activity, analytics, source);
        }
    }

    public static class FeedbackDialogListener implements DialogInterface.OnClickListener
    {
        private final Activity activity;
        private final String source;
        private final Context context;
        private final AnalyticsTracker analytics;
        private final SettingsStore store;

        public FeedbackDialogListener(Activity activity, String source, Context context)
        {
            this.analytics = AnalyticsTracker.getInstance(activity);
            this.store = SettingsStore.getInstance(activity);
            this.source = source;
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            showFeedbackPrompt();
            // Declining also sets the rated flag, so promptIfEligible will not ask again after
            // this answer.
            store.setUserRatedApp(true);
        }

        private void showFeedbackPrompt()
        {
            analytics.logEvent("rate_app_need_improve_dialog " + source);
            new AlertDialog.Builder(context)
                    .setMessage(activity.getString(R.string.rate_app_feedback_give))
                    .setNegativeButton(activity.getString(R.string.rate_app_feedback_no), new RateAppFragment.RateCloseListener(activity, source))
                    .setPositiveButton(activity.getString(R.string.rate_app_feedback_send), new RateAppFragment.FeedbackSendListener(activity, source))
                    .create().show();
        }
    }

    // Second level listeners
    public static class MarketRateListener implements DialogInterface.OnClickListener
    {
        private final Activity activity;
        private final AnalyticsTracker analytics;
        private final SettingsStore store;
        private final String source;

        public MarketRateListener(Activity activity, String source)
        {
            this.activity = activity;
            this.analytics = AnalyticsTracker.getInstance(activity);
            this.store = SettingsStore.getInstance(activity);
            this.source = source;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            openMarket();
            // The flag is set even when no market app was found, since openMarket handles that
            // failure itself with a toast.
            store.setUserRatedApp(true);

        }

        public void openMarket()
        {
            // The market scheme needs an installed store app; without one, startActivity throws
            // ActivityNotFoundException, caught below.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                analytics.logEvent("rate_app_five stars " + source);
                activity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                analytics.logEventWithCategory("rate_app_google_play_error " + source, "text " + e.getMessage());
                Toast.makeText(activity, "Unable to find market app. Try Later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class FeedbackSendListener implements DialogInterface.OnClickListener
    {
        private final Context context;
        private final String source;

        public FeedbackSendListener(Context context, String source)
        {
            this.context = context;
            this.source = source;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {

            FeedbackDialog feedbackDialog = new FeedbackDialog(context);
            // The source is passed on so the feedback dialog knows which screen started the flow.
            feedbackDialog.show(source);
        }
    }

    public static class RateCloseListener implements DialogInterface.OnClickListener
    {
        private final AnalyticsTracker analytics;
        private final String source;

        public RateCloseListener(Activity activity, String source)
        {
            this.analytics = AnalyticsTracker.getInstance(activity);
            this.source = source;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Closing only logs the event; it leaves the rated flag and the prompt count as they
            // are.
            analytics.logEvent("rate_app_close " + source);
        }
    }
}
