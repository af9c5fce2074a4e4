/*
 * Passes a progress dialog cancel on to its owner, which refreshes the owner's current fragment if
 * one is set.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final EasyConnectBase owner;

    ProgressCancelListener(EasyConnectBase owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelFragment();
    }
}
