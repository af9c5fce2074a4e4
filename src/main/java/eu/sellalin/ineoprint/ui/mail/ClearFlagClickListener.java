/*
 * Button counterpart of ClearFlagCancelListener: any dialog button press turns off the held
 * activity's nfcMode flag, whichever button index arrives.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

/**
 * フラグクリアリスナー。
 */
class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final MailBodyActivity activity;

    ClearFlagClickListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nfcMode フラグを false にする
        this.activity.nfcMode = false;
    }
}
