/*
 * Runs the unlock version of the folder-lock progress dialog. It sets the unlock title and message
 * on the base dialog and starts the task with startUnlock. Result codes become a preference
 * change, a toast or an error dialog, and each code is passed on to the listener. On failure it
 * shows the unlock error and posts the delayed dismiss task.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

public class MyDocumentFolderLockProgressFragmentOff extends AbsFolderLockProgressFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class builds the views, so titleView is only set after super returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.mydoc_folderlock_unlockprogress_dialog_title));
        if (titleView != null) {
            titleView.setText(R.string.mydoc_folderlock_unlockprogress_dialog_message);
        }
        return dialog;
    }

    @Override
    void startTask() {
        if (service != null) {
            try {
                service.startUnlock();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void onResult(long result, boolean bOne) {
        // 0: finished, -1: error, 2: cancelled
        if (0L == result) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // On success the DocLockVer210 preference is cleared before the completion toast
                // is shown.
                LauncherSettingPrefs.setDocLockVer210(activity, false);
                ToastHelper.showToastById(activity, R.string.mydoc_folderlock_unlockcomp_toast_message);
            }
        } else if (-1L == result) {
            showErrorDialog(R.string.common_error_dialog_title, R.string.mydoc_folderlock_unlockerr_dialog_message);
        } else if (2L == result) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastHelper.showToastById(activity, R.string.common_canceled_message);
            }
        }
        // Every code reaches the listener, including codes that no branch above matches.
        if (listener != null) {
            listener.onStep((int) result);
        }
    }

    @Override
    void onFailure() {
        showErrorDialog(R.string.common_error_dialog_title, R.string.mydoc_folderlock_unlockerr_dialog_message);
        scheduleUpdate();
    }
}
