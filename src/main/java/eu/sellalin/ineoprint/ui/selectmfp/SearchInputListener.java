package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.EditTextEx;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

class SearchInputListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    SearchInputListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    // This method is called when the user selects an option for the dialog.
    //
    // Params:
    //            dlg – The dialog that received the pressed button
    //            id – The id of the button that was clicked
    @Override
    public void onClick(DialogInterface dlg, int id) {
        EditTextEx dlgEdit = (EditTextEx)activity.alertDialog.findViewById(R.id.dlg_edit);
        String input = dlgEdit.getEditableText().toString();
        // Empty input gets its own error and retry, without any address check.
        if (TextUtils.isEmpty(input)) {
            new ErrorDialogHelper().showErrorDialogById(activity, R.string.error_msg_search_mfp_input_empty,
                    new EmptyInputRetryListener(this));
            return;
        }

        // targetDeviceId and tempText are set before startNfcRegistration so it sees the new
        // values. Anything the address check rejects gets the format error with a retry.
        if (activity.commandFragment.isSearchInputValid(input)) {
            activity.targetDeviceId = input;
            activity.tempText = "";
            activity.startNfcRegistration();
        } else {
            new ErrorDialogHelper().showErrorDialogById(activity, R.string.error_dlg_message_104, new InvalidInputRetryListener(this));
        }
    }
}
