/*
 * Callback for the tag authentication started on the home screen: it drops the launcher's
 * reference to the running authentication and shows a result message with a sound.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAuthTask;

/**
 * Result of the active tag authentication started on the home screen.
 */
class LauncherNfcAuthListener implements NfcTagAuthTask.AuthCallback {
    final KMLauncherActivity act;

    LauncherNfcAuthListener(KMLauncherActivity act) {
        this.act = act;
    }

    @Override
    public void onAuthResult(int resultCode) {
        // Cleared before the message, whatever the result.
        act.nfcActivator = null;
        // Only 0 counts as success; any other code shows the failure title with the same sound.
        if (resultCode == 0) {
            act.showMessageWithSound(R.string.auth_complete_message, R.raw.buzzer0002);
        } else {
            act.showMessageWithSound(R.string.error_dlg_title_authentication, R.raw.buzzer0002);
        }
    }
}
