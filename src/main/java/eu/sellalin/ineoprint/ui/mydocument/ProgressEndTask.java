package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class ProgressEndTask extends PSMRunnable {
    final MyDocumentActivity activity;

    ProgressEndTask(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.progressFragment != null) {
            this.activity.progressFragment.attachManager(this.activity.progressManager);
        }
        this.activity.progressEndTask = null;
        super.end();
    }
}
