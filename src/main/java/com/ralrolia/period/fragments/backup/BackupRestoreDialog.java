/*
 * Builds a dialog that offers a Drive backup or a restore of app data, and logs each user choice
 * to analytics. The constructor only inflates the view and wires the listeners; show() puts the
 * dialog on screen. Choosing backup hides both buttons, closes this dialog and runs a
 * DriveBackupTask behind a progress dialog. The task's success or failure callback closes that
 * progress dialog and shows a toast with the result. Choosing restore creates a RestoreDialog,
 * which handles its own display, and closes this dialog.
 */
package com.ralrolia.period.fragments.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralrolia.period.R;
import com.ralrolia.period.services.analytics.AnalyticsTracker;
import com.ralrolia.period.services.backup.DriveBackupTask;
import com.ralrolia.period.services.backup.DriveBaseFragment;

public class BackupRestoreDialog {
  private final AnalyticsTracker analytics;
  private final android.support.v7.app.AlertDialog dialog;
  private final View backupButton;
  private final View restoreButton;
  private Context context;
  private FragmentManager fragmentManager;

  public BackupRestoreDialog(Context context, FragmentManager fragmentManager) {
    this.context = context;
    this.fragmentManager = fragmentManager;
    analytics = AnalyticsTracker.getInstance(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.backup_and_restore_dialog, null, false);
    backupButton = contentView.findViewById(R.id.backup);
    restoreButton = contentView.findViewById(R.id.restore);
    contentView.findViewById(R.id.backup).setOnClickListener(createBackupClickListener());
    contentView.findViewById(R.id.restore).setOnClickListener(createRestoreClickListener());

    // The negative button only logs the cancel, because an AlertDialog closes itself after any of
    // its buttons is clicked.
    dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setNegativeButton(context.getString(R.string.app_cancel), createCancelClickListener())
            .setView(contentView)
            .create();
  }

  private View.OnClickListener createBackupClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both buttons are hidden before any work starts, so the content offers no second tap
        // while the task is attached and started.
        backupButton.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        analytics.logEvent("backup_button_click");
        // The progress dialog is created before the task starts so that both callbacks can close
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        final DriveBackupTask backupTask = new DriveBackupTask();

        // The task is attached to the fragment manager before startBackup is called. The listener
        // below is the only code that closes the progress dialog.
        backupTask.attach(fragmentManager);
        backupTask.startBackup(new DriveBaseFragment.DriveOperationListener() {
          @Override
          public void onSuccess() {
            progressDialog.dismiss();
            showBackupResult(true);
            analytics.logEvent("backup_successful");
          }

          @Override
          public void onFailure() {
            progressDialog.dismiss();
            showBackupResult(false);
            analytics.logEvent("backup_failed");
          }
        });

        // The selection dialog closes, and the progress dialog appears, only after the backup has
        // been started.
        dialog.dismiss();
        progressDialog.setMessage(context.getString(R.string.backup_restore_in_progress));
        progressDialog.show();
      }
    };
  }

  /**
   * Picks the done or failed string from the task outcome and shows it as a short toast.
   */
  private void showBackupResult(boolean result) {
    String resultMessage = result ? context.getString(R.string.backup_restore_backup_done) :
            context.getString(R.string.backup_restore_backup_failed);
    Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
  }

  private View.OnClickListener createRestoreClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No show() call is needed here; RestoreDialog brings itself on screen once its metadata
        // lookup answers.
        new RestoreDialog(context, fragmentManager);
        BackupRestoreDialog.this.dialog.dismiss();
        analytics.logEvent("restore_button_click");
      }
    };
  }

  /**
   * Logs the open event after the dialog is displayed.
   */
  public void show() {
    dialog.show();
    analytics.logEvent("backup_and_restore_dialog_open");
  }

  private DialogInterface.OnClickListener createCancelClickListener() {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        analytics.logEvent("backup_and_restore_cancel");
      }
    };
  }
}
