/*
 * Dialog click handler that records acceptance through the shared manager; the dialog and button
 * arguments are ignored and only saveConsent(true) runs.
 */
package eu.sellalin.ineoprint.appanalytics;

import android.content.DialogInterface;

/**
 * "Yes" of the analytics consent dialog: the question is answered and sending is switched on.
 */
class AnalyticsAgreeListener implements DialogInterface.OnClickListener {
    final AppAnalyticsManager manager;

    AnalyticsAgreeListener(AppAnalyticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.saveConsent(true);
    }
}
