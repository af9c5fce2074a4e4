/*
 * Click handler for the release-notes dialog that records the running version in the preferences
 * and then hands over to the analytics opt-out dialog.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

/**
 * OK of the release-notes dialog: remembers this version so the notes show once per version, then
 * goes on to the usage opt-out dialog.
 */
class VersionUpdateConfirmListener implements DialogInterface.OnClickListener {
    final KMLauncherActivity act;

    VersionUpdateConfirmListener(KMLauncherActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The version name is saved before anything else, so it is stored even though the next
        // dialog is opened right after.
        AppPreferences.getInstance().setAppVersionName(act, act.getAppVersionName());
        // Resets the launcher's dialog id before the opt-out dialog takes over.
        act.dialogId = 0;
        AppAnalyticsManager.getInstance().showOptOutDialog(act);
    }
}
