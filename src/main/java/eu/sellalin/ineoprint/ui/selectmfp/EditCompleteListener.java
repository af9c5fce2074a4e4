/*
 * On click, shows a long toast with the edit-complete message from the activity's resources,
 * whichever button was pressed.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.R;

class EditCompleteListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    EditCompleteListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        android.widget.Toast.makeText(this.activity, this.activity.getString(R.string.msg_edit_mfp_complete), android.widget.Toast.LENGTH_LONG).show();
    }
}
