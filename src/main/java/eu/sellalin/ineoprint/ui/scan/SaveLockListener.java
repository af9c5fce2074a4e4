/*
 * Works like FolderLockListener but for SavePasswordListener. On progress step 0 it splits the
 * listener's path, appends "/" plus the message's filePath to the second element, and saves with
 * the confirm flag fixed to true. Other steps and step counts are ignored.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class SaveLockListener implements StepListener {
    final SavePasswordListener outer;
    SaveLockListener(SavePasswordListener value1) {
        outer = value1;
    }
    @Override
    public void onStep(int progress) {
        String[] folderData = null;
        if (0 == progress) {
            folderData = AppUtility.splitLengthPrefixed(outer.path);
            folderData[1] = folderData[1] + "/" + outer.message.filePath;
            // register the file
            outer.activity.saveFileWithConfirm(folderData[1], true);
        }
    }
    @Override
    public void onStepCount(int stepCount) {}
}
