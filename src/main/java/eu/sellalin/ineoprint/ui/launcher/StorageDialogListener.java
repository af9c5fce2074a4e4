/*
 * Dialog listener whose cancel and back-key paths both clear the launcher's processing flag, while
 * confirm does nothing.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

/**
 * Cancel of the photo preparation progress: the running PhotoToPdfTask stops at its next image.
 */
class StorageDialogListener implements DialogUtil.DialogActionListener {
    final KMLauncherActivity act;

    StorageDialogListener(KMLauncherActivity act) {
        this.act = act;
    }

    /**
     * Confirm leaves the processing flag as it is; only cancel and back stop the work.
     */
    @Override
    public void onConfirm(Object objKey) {
    }

    @Override
    public void onCancel(Object objKey) {
        act.setProcessing(false);
    }

    @Override
    public void onBackKeyEvent(Object objKey) {
        act.setProcessing(false);
    }
}
