/*
 * Handles a click by showing the flow's cancel message and then cancelling its current fragment on
 * the shared EasyConnectBase.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final EasyConnectBase easyConnectBase;

    ActionClickListener(EasyConnectBase easyConnectBase) {
        this.easyConnectBase = easyConnectBase;
    }

    @Override
    public void onClick(View v) {
        this.easyConnectBase.showCancelMessage();
        this.easyConnectBase.cancelFragment();
    }
}
