/*
 * Finishes the given activity once 300 seconds pass without the timeout being rescheduled. The
 * constructor schedules the first run, and resetTimeout or scheduleTimeout cancels whatever is
 * pending before scheduling again, so at most one finish task is queued on the single daemon
 * thread. cancelTimeout stops the pending run without queueing a new one. shutdown does the same
 * and then closes the executor, after which scheduling is skipped.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class ActivityTimeoutTimer {
    private static final long TIMEOUT_VALUE = 300;
    private static final String logTag = ActivityTimeoutTimer.class.getSimpleName();
    private final Activity activity;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> timeoutFuture = null;

    private static final class DaemonThreadFactory implements ThreadFactory {
        private DaemonThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Daemon threads do not keep the JVM alive if the timer is never shut down.
            thread.setDaemon(true);
            return thread;
        }
    }

    ActivityTimeoutTimer(Activity activity) {
        this.activity = activity;
        scheduleTimeout();
    }

    void scheduleTimeout() {
        cancelPendingTask();
        if (!this.executor.isShutdown()) {
            try {
                // If the executor rejects the task, the exception is only logged, and
                // timeoutFuture stays null from the cancel above.
                this.timeoutFuture = this.executor.schedule(new FinishActivityListener(this.activity), TIMEOUT_VALUE, TimeUnit.SECONDS);
            } catch (RejectedExecutionException e) {
                Log.e(logTag, "onActivity RejectedExecutionException");
            }
        }
    }

    public void cancelTimeout() {
        cancelPendingTask();
    }

    public void resetTimeout() {
        scheduleTimeout();
    }

    private void cancelPendingTask() {
        if (this.timeoutFuture != null) {
            // Passing true interrupts the finish task if it has already started. Clearing the
            // field lets the next call skip the cancel.
            this.timeoutFuture.cancel(true);
            this.timeoutFuture = null;
        }
    }

    void shutdown() {
        cancelPendingTask();
        this.executor.shutdown();
    }
}
