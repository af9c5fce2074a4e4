/*
 * Retry handler for the format-error dialog raised by SearchInputListener; like the empty-input
 * retry, it re-shows the activity's managed dialog 0.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class InvalidInputRetryListener implements DialogInterface.OnClickListener {       // エラー：形式エラーのリトライリスナ
    final SearchInputListener owner;

    InvalidInputRetryListener(SearchInputListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.activity.showDialog(0);
    }
}
