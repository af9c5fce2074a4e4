/*
 * Shows a two-item list for choosing where to save, either the cloud or a local folder, and passes
 * the index of the tapped item to the listener set through setListener.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

/**
 * Storage Selector Dialog for Save
 */
public class MyDocumentStorageSelectorDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    // listener
    private DialogInterface.OnClickListener listener = null;

    public static MyDocumentStorageSelectorDialogFragment newInstance() {
        // construct fragment
        MyDocumentStorageSelectorDialogFragment fragment = new MyDocumentStorageSelectorDialogFragment();

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create an array of selector items
        final String[] items = {
                getString(R.string.mydoc_select_storage_save_to_cloud),
                getString(R.string.mydoc_select_storage_save_to_local_folder)
        };

        // create alert dialog
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.foundation_save_select)
                .setItems(items, this)
                .create();
        // Outside taps do not dismiss the list, so it closes only through an item tap or back.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the item index: 0 for the cloud entry and 1 for the local folder. A tap is
        // dropped when no listener has been set.
        if(listener != null) {
            listener.onClick(dialog, which);
        }
    }

    /**
     * Kept only in a field, so the listener is not restored when the system recreates the fragment
     * through its default constructor.
     */
    public void setListener(final DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
