/*
 * Builds a cancelable manual search dialog that holds an inflated text field and sends positive
 * button clicks to the caller's listener. The show listener set here focuses that field and raises
 * the keyboard once the dialog appears.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;

public class ManualSearchDialog {
    protected static Dialog createDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.manualsearch_dialog_title);
        builder.setMessage(R.string.manual_search_edit_hint);
        builder.setPositiveButton(R.string.confirm_dlg_positive_btn, onClickListener);
        // A null listener makes the negative button only dismiss the dialog.
        builder.setNegativeButton(R.string.confirm_dlg_negative_btn, null);
        builder.setCancelable(true);
        // The string is the system service name for LayoutInflater, and the layout is inflated
        // with no parent.
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_text, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        setupShowListener(context, dialog, view);
        return dialog;
    }

    private static void setupShowListener(Context context, Dialog dialog, View view) {
        dialog.setOnShowListener(new ManualSearchShowListener((EditText) view.findViewById(R.id.dlg_edit), context));
    }
}
