/*
 * Dialog button handler that only cancels the dialog, which in turn fires whatever cancel listener
 * is set on that dialog.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EasyConnectBase easyConnectBase;

    CancelClickListener(EasyConnectBase easyConnectBase) {
        this.easyConnectBase = easyConnectBase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
