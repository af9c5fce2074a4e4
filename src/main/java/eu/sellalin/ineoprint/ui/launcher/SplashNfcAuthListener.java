/*
 * Callback that ends the splash screen once the tag authentication task reports back, opening the
 * launcher in every case.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAuthTask;

/**
 * Result of the active tag authentication started from the splash screen: the launcher opens
 * with the authenticated MFP; a failure is told with a buzzer first.
 */
class SplashNfcAuthListener implements NfcTagAuthTask.AuthCallback {
    final SplashActivity splash;

    SplashNfcAuthListener(SplashActivity splash) {
        this.splash = splash;
    }

    @Override
    public void onAuthResult(int resultCode) {
        // The finished authenticator is released before anything else happens.
        splash.nfcAuthenticator = null;
        if (resultCode != 0) {
            splash.showToast(R.string.error_dlg_title_authentication, R.raw.buzzer0002);
        }
        // The launcher opens for any result code, with a null first argument, 0 and the splash's
        // pending argument; a nonzero code only adds the toast and buzzer before it.
        splash.launchLauncher(null, 0, splash.pendingArg);
        splash.finish();
    }
}
