/*
 * Runs the locking step of the folder lock. It titles the inherited progress dialog for locking,
 * asks the bound lock service to start locking, and turns the numeric result into preference
 * updates, a toast or an error dialog. The base class supplies the dialog, service, file-name list
 * and listener that these overrides use.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

public class MyDocumentFolderLockProgressFragmentOn extends AbsFolderLockProgressFragment {

    /**
     * Creates a Dialog with custom view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built first, and then the title and message for the locking step are
        // set on top of it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //set message to titlebar
        dialog.setTitle(getString(R.string.mydoc_folderlock_lockprogress_dialog_title));

        //set message to dialog
        if (null != titleView) {
            // The message view comes from the inherited dialog and is only filled when it is
            // present.
            titleView.setText(R.string.mydoc_folderlock_lockprogress_dialog_message);
        }

        return dialog;
    }

    @Override
    void startTask() {
        // With no bound service nothing is started. A RemoteException is only printed here.
        if (null != service) {
            try {
                service.startLock();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void onResult(long lResult, boolean success) {
        // A result of 0 means locking finished. The two preference flags written here are read by
        // MyDocumentLockPasswordDialogFragment.hasLockedContent, which then relies on the
        // lock-file flag instead of scanning storage.
        if (0L == lResult) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                LauncherSettingPrefs.setDocLockVer210(activity, true);
                ToastHelper.showToastById(activity, R.string.mydoc_folderlock_lockcomp_toast_message);
                if (success) {
                    LauncherSettingPrefs.setLockFileExist(activity, true);
                }
            }
        } else if (-1L == lResult) {
            // A result of -1 is an error. With a file list the message names the offending files;
            // without one a generic lock error is shown.
            if (null != files) {
                // List at most three file names.
                StringBuilder sb = new StringBuilder();
                int count = 0;
                // For files a, b, c, d the text is "a\nb\nc\n...". For a and b alone it is "a\nb"
                // with no ellipsis.
                for (String name : files) {
                    if (count > 0) {
                        sb.append("\n");
                    }
                    sb.append(name);
                    count++;
                    if (count >= 3) {
                        if (files.size() > 3) {
                            sb.append("\n...");
                        }
                        break;
                    }
                }
                showErrorMessage(R.string.common_error_dialog_title,
                        String.format(getResources().getString(R.string.mydoc_folderlock_invalidchar_dialog_message),sb.toString()));
            } else {
                showErrorDialog(R.string.common_error_dialog_title, R.string.mydoc_folderlock_lockerr_dialog_message);
            }
        } else if (2L == lResult) {
            // A result of 2 means the user canceled, and only a toast is shown.
            FragmentActivity activity = getActivity();
            if (null != activity) {
                ToastHelper.showToastById(activity, R.string.common_canceled_message);
            }
        }

        // Every result code, including ones not handled above, is passed on. The narrowing cast
        // keeps small values such as -1, 0 and 2 unchanged.
        if (null != listener) {
            listener.onStepCount((int)lResult);
        }
    }

    @Override
    void onFailure() {
        // Shows the same generic lock error as a -1 result without a file list, then calls
        // scheduleUpdate.
        showErrorDialog(R.string.common_error_dialog_title, R.string.mydoc_folderlock_lockerr_dialog_message);
        scheduleUpdate();
    }

}
