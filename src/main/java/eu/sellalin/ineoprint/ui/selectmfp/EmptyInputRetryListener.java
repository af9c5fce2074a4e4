/*
 * Retry handler for the empty-input error dialog raised by SearchInputListener: it re-shows the
 * activity's managed dialog 0 through that listener's activity.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class EmptyInputRetryListener implements DialogInterface.OnClickListener {    // 入力された情報が空のときのリトライリスナ
    final SearchInputListener owner;

    EmptyInputRetryListener(SearchInputListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.activity.showDialog(0);
    }
}
