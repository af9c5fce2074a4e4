/*
 * Handles a dialog click by changing an ECSearchMfpFragment's fields directly. The device is
 * cleared before notifySearchResult runs, so the fragment holds no selection when the result is
 * reported.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

/**
 * Clears the found device, then reports search result 1.
 */
class SearchResetClickListener implements DialogInterface.OnClickListener {
    final ECSearchMfpFragment fragment;

    SearchResetClickListener(ECSearchMfpFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.selectedMfp = null;
        fragment.notifySearchResult(1);
    }
}
