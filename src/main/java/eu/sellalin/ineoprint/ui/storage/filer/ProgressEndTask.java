/*
 * Works with any AsyncWorker: it only calls onFinished on the worker's listener and then the base
 * class end, reading no other worker state.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a worker is cancelled: tells the listener the request has ended without a result.
 */
class ProgressEndTask extends PSMRunnable {
    final FileFinder.AsyncWorker worker;

    ProgressEndTask(FileFinder.AsyncWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
