/*
 * Runs the restore flow. On construction it shows a loading progress dialog and asks a
 * DriveRestoreFragment for the metadata of the stored backup. The restore dialog itself appears
 * only when that lookup reports a backup or reports that none exists. A found backup shows its
 * modification time and reveals the restore button; pressing it connects a DriveBackup whose
 * callbacks close the progress dialog and toast the outcome. A single progress dialog serves both
 * stages: it stays open beneath the restore dialog and shows again once a button click closes that
 * dialog.
 */
package com.ralrolia.period.fragments.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.drive.Metadata;
import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.backup.DriveBackup;
import com.ralrolia.period.services.backup.DriveBaseFragment;
import com.ralrolia.period.services.backup.DriveRestoreFragment;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RestoreDialog {
  /**
   * Prints a two-digit day, a short month name, a four-digit year and a 24-hour time, placed after
   * the available-backup label.
   */
  private static final DateTimeFormatter dateFormatter =
      DateTimeFormat.forPattern("dd MMM yyyy, HH:mm");
  private final ProgressDialog progressDialog;
  private Context context;
  private FragmentManager fragmentManager;
  private final TextView restoreHintView;
  private final TextView availableBackupView;
  private final AnalyticsTracker analytics;
  private final android.support.v7.app.AlertDialog dialog;

  public RestoreDialog(Context context, FragmentManager fragmentManager) {
    this.context = context;
    this.fragmentManager = fragmentManager;
    analytics = AnalyticsTracker.getInstance(context);

    View contentView = LayoutInflater.from(context).inflate(R.layout.restore_dialog, null, false);
    restoreHintView = (TextView) contentView.findViewById(R.id.restore_dialog_text);
    availableBackupView = (TextView) contentView.findViewById(R.id.available_backup);
    // Made non-cancelable so that back or outside taps cannot close it and leave the progress
    // dialog showing; only its buttons close it.
    dialog = new android.support.v7.app.AlertDialog.Builder(context)
        .setNegativeButton(context.getString(R.string.app_cancel), createCancelClickListener())
        .setPositiveButton(context.getString(R.string.backup_restore_dialog_restore), createRestoreClickListener())
        .setView(contentView)
        .setCancelable(false)
        .create();

    // Also non-cancelable. It closes only through cancel, a metadata failure or a restore
    // callback.
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(context.getString(R.string.app_loading));
    progressDialog.setCancelable(false);

    // Shown before loading starts, so the user sees a loading state until a lookup callback calls
    // show().
    progressDialog.show();
    loadBackupMetadata();
  }

  /**
   * Closes both dialogs, because the progress dialog is still open beneath the restore dialog
   * while this one is visible.
   */
  private DialogInterface.OnClickListener createCancelClickListener() {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        progressDialog.dismiss();
        RestoreDialog.this.dialog.dismiss();
        analytics.logEvent("restore_dialog_cancel");
      }
    };
  }

  /**
   * getButton is called after show() so that the button exists. The restore button starts hidden
   * and becomes visible only in onBackupFound, so with no backup the user can only cancel.
   */
  public void show() {
    dialog.show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    analytics.logEvent("restore_dialog_open");
  }

  private void loadBackupMetadata() {
    DriveRestoreFragment restoreFragment = new DriveRestoreFragment();
    restoreFragment.attach(fragmentManager);
    restoreFragment.startRestore(new DriveRestoreFragment.RestoreListener() {
      // Suppresses the failure handling once after a missing backup was reported
      private boolean noBackupFound = false;

      // Left empty; the dialog reacts only to onBackupFound, onNoBackupFound and onFailure.
      @Override
      public void onSuccess() {

      }

      @Override
      public void onBackupFound(Metadata metadata) {
        // show() runs first, so the getButton call below finds the button that showing the dialog
        // creates.
        show();
        Date modifiedDate = metadata.getModifiedDate();
        String availableBackupHint = context.getString(R.string.backup_restore_available_backup) +
            dateFormatter.print(new LocalDateTime(modifiedDate));
        availableBackupView.setText(availableBackupHint);
        availableBackupView.setVisibility(View.VISIBLE);
        restoreHintView.setVisibility(View.VISIBLE);
        RestoreDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        // The progress dialog is still open behind this dialog. Its text is switched now so that
        // it reads as restore progress once the restore button closes the dialog.
        progressDialog.setMessage(context.getString(R.string.backup_restore_restore_in_progress));

        analytics.logEvent("restore_load_metadata_success");
      }

      @Override
      public void onFailure() {
        // A failure that directly follows onNoBackupFound leaves the no-backup message on screen.
        // Any other failure logs the event and closes both dialogs. The flag is cleared in either
        // case, so at most one failure is absorbed per no-backup report.
        if (!noBackupFound) {
          analytics.logEvent("restore_load_metadata_failed");
          progressDialog.dismiss();
          RestoreDialog.this.dialog.dismiss();
        }
        noBackupFound = false;
      }

      @Override
      public void onNoBackupFound() {
        // The restore button stays hidden, and the progress dialog stays open until the user
        // cancels.
        show();
        availableBackupView.setText(R.string.backup_restore_no_backup);
        availableBackupView.setVisibility(View.VISIBLE);

        analytics.logEvent("restore_load_metadata_no_file");
        noBackupFound = true;
      }
    });
  }

  private DialogInterface.OnClickListener createRestoreClickListener() {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        analytics.logEvent("restore_dialog_restore_clicked");
        // A new DriveBackup is attached and connected for each click, and its callbacks end the
        // flow. The alert has already closed on the click, which leaves the progress dialog
        // showing the restore message.
        DriveBackup driveBackup = new DriveBackup();
        driveBackup.attach(fragmentManager);
        driveBackup.connect(new DriveBaseFragment.DriveOperationListener() {
          @Override
          public void onSuccess() {
            progressDialog.dismiss();
            showRestoreResult(true);
            analytics.logEvent("restore_successful");
          }

          @Override
          public void onFailure() {
            progressDialog.dismiss();
            showRestoreResult(false);
            analytics.logEvent("restore_failed");
          }
        });
      }
    };
  }

  /**
   * Picks the done or failed string from the restore outcome and shows it as a short toast.
   */
  private void showRestoreResult(boolean result) {
    String resultMessage = result ? context.getString(R.string.backup_restore_restore_done) :
                    context.getString(R.string.backup_restore_restore_failed);
    Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
  }
}
