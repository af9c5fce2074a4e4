/*
 * Runnable that reattaches the copy progress fragment, when one is present, to the activity's
 * fragment manager. It then clears the activity's copyProgressRunnable field and ends through the
 * base class.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class ProgressEndTask extends PSMRunnable {
    final MyDocumentActivity activity;

    ProgressEndTask(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.copyProgressFragment != null) {
            this.activity.copyProgressFragment.attachManager(this.activity.fragmentManager);
        }
        this.activity.copyProgressRunnable = null;
        super.end();
    }
}
