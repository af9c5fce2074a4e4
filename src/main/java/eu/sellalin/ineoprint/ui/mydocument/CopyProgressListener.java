/*
 * Receives the end of a copy progress fragment. Whether the user aborts or confirms, the
 * fragment's views are refreshed and then the finder controller is told the copy completed, so
 * both outcomes finish the same way.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class CopyProgressListener implements CopyProgressFragment.ProgressCallback {
    final MyDocumentActivity activity;

    CopyProgressListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.CopyProgressFragment.ProgressCallback
    public void onAbort(Object param) {
        this.activity.copyProgressFragment.refreshViews();
        this.activity.finderController.onCopyCompleted();
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.CopyProgressFragment.ProgressCallback
    public void onConfirm(Object param) {
        this.activity.copyProgressFragment.refreshViews();
        this.activity.finderController.onCopyCompleted();
    }
}
