/*
 * Any button on the error dialog clears the fragment's mBgManager and calls notifyResult(4), which
 * reports failure to mFaxSetting.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.content.DialogInterface;

class ScanDialogClickListener implements DialogInterface.OnClickListener {
    final ECScanFragment fragment;

    ScanDialogClickListener(ECScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mBgManager = null;
        fragment.notifyResult(4);
    }
}
