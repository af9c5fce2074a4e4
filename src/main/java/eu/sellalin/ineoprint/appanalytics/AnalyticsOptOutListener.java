/*
 * Dialog click handler that records refusal through the shared manager; the dialog and button
 * arguments are ignored and only saveConsent(false) runs.
 */
package eu.sellalin.ineoprint.appanalytics;

import android.content.DialogInterface;

/**
 * "No" of the analytics consent dialog: the question is answered and sending stays off.
 */
class AnalyticsOptOutListener implements DialogInterface.OnClickListener {
    final AppAnalyticsManager manager;

    AnalyticsOptOutListener(AppAnalyticsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.saveConsent(false);
    }
}
