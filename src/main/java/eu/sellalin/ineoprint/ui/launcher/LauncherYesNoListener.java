/*
 * Result listener for the dialog about picked files that are not images. Only the positive button
 * starts a print, using the images filtered from the list.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.CmnYesNoDialogFragment;

import java.util.ArrayList;

/**
 * Answer to "some picked files are not images": Yes prints the images among them.
 */
class LauncherYesNoListener implements CmnYesNoDialogFragment.ResultListener {
    final KMLauncherActivity act;
    final ArrayList<PhotoFileInfo> fileList;

    LauncherYesNoListener(KMLauncherActivity act, ArrayList<PhotoFileInfo> fileList) {
        this.act = act;
        this.fileList = fileList;
    }

    @Override
    public void onResult(int requestCode, int whichButton) {
        // The request code is ignored, and any button other than positive, including negative or
        // neutral, does nothing.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // Filtering runs when Yes is pressed, on the list captured when the listener was
            // built.
            act.startPhotoPrintTask(act.filterImageFiles(fileList));
        }
    }
}
