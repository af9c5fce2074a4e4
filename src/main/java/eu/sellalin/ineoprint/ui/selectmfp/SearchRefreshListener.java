/*
 * On click, re-shows the activity's managed dialog 0 and then reloads the search fragment's list,
 * whichever button was pressed.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class SearchRefreshListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    SearchRefreshListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.showDialog(0);
        activity.searchFragment.reloadList();
    }
}
