/*
 * On click, starts the activity's QR scanner and then reloads the search fragment's list; the
 * button id is ignored.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class QrScanListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    QrScanListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.launchQrScanner();
        activity.searchFragment.reloadList();
    }
}
