/*
 * Handles a step of the folder lock progress that PasswordDialogListener started. On progress 0 it
 * splits the request's registerDirData with splitLengthPrefixed and appends "/" plus the request's
 * fileName to the second element. It then saves through the activity with the request's createNew
 * flag.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class FolderLockListener implements StepListener {
    final PasswordDialogListener outer;
    FolderLockListener(PasswordDialogListener value1) {
        outer = value1;
    }
    @Override
    public void onStep(int progress) {
        String[] folderData = null;
        if (0 == progress) {
            folderData = AppUtility.splitLengthPrefixed(outer.parent.registerDirData);
            folderData[1] = folderData[1] + "/" + outer.parent.fileName;
            // register the file
            outer.activity.saveFileWithConfirm(folderData[1],
                    outer.parent.createNew);
        }
    }
    @Override
    public void onStepCount(int stepCount) {}
}
