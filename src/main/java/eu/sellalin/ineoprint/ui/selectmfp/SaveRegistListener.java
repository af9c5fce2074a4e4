package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class SaveRegistListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    SaveRegistListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // editingMfp is read when the button is clicked, not when the listener is built.
        activity.deleteMfp(this.activity.editingMfp);
    }
}
