/*
 * Asks for a name for a scanned file and renames the file. The text field is prefilled with a
 * timestamp, and the title shows the extension for the file format. OK renames the file at the
 * stored path to the typed name plus that extension in the same directory, then sends a
 * ScanParamMessage with code 2106 carrying the resulting path. Back presses and outside touches
 * can't cancel the dialog, so OK is the only way to close it.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScanInputFileNameDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    private static String TAG = ScanInputFileNameDialogFragment.class.getName();

    private EditText nameInput = null;
    private PSMCallback listener = null;
    private int fileFormat = 0;
    private String defaultName = null;
    private String filePath = null;

    public static ScanInputFileNameDialogFragment newInstance(int fileFormat, String path) {
        ScanInputFileNameDialogFragment f = new ScanInputFileNameDialogFragment();

        f.fileFormat = fileFormat;
        f.filePath = path;
        return f;
    }

    public ScanInputFileNameDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh dialog gets a new timestamp name; a recreated one restores the format, name and
        // path saved by onSaveInstanceState, so the prefilled name does not change on rotation.
        if (savedInstanceState == null) {
            // Same 14-digit pattern as elsewhere, with kk hours numbered from 1 to 24.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");
            Date date = new Date();
            this.defaultName = dateFormat.format(date);
        } else {
            fileFormat = savedInstanceState.getInt("mFileFormat");
            this.defaultName = savedInstanceState.getString("mName");
            this.filePath = savedInstanceState.getString("mPath");
        }
        super.setCancelable(false);

        LayoutInflater factory = getActivity().getLayoutInflater();
        View createFolderView = factory.inflate(R.layout.scan_input_filename_dialog_fragment, null);
        nameInput = (EditText) createFolderView.findViewById(R.id.scan_input_filename_dialog_fragment_edittext);
        if (nameInput != null) {
            nameInput.setText(defaultName);
        }
        StringBuffer name = new StringBuffer();
        name.append(getString(R.string.scan_register_file_name_dialog_title));
        name.append(" (");
        name.append(ScanFileUtils.getExtension(fileFormat));
        name.append(")");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(name.toString())
                .setView(createFolderView)
                .setPositiveButton(R.string.dialog_ok, this)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mFileFormat", fileFormat);
        outState.putString("mName", defaultName);
        outState.putString("mPath", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens without a listener, or before onCreateDialog has created the text field.
        if ((listener != null) && (nameInput != null)) {
            ScanParamMessage message = new ScanParamMessage(2106);
            message.path = filePath;

            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Example: a stored path of /data/scan/tmp with the typed name report renames the
                // file to /data/scan/report plus the format's extension.
                File rFile = new File(filePath);
                if (rFile != null && rFile.exists()) {
                    String tmpName = rFile.getParent() + "/" + nameInput.getText().toString();
                    String renameStr = tmpName + ScanFileUtils.getExtension(fileFormat);

                    // A failed rename is only logged, and the message keeps the original path.
                    if(!rFile.renameTo(new File(renameStr))){
                        Logger.logError(TAG, "Faile to rename file. " + renameStr);
                    } else {
                        message.path = renameStr;
                    }
                    listener.accept(message);
                } else {
                    // If the file no longer exists, only an error is logged and the listener gets
                    // no message.
                    Logger.logError(TAG, "File not exists.");
                }
            } else {
                // Any button other than the positive one would send the message with the original
                // path, unchanged.
                listener.accept(message);
            }
        }
    }

    public void setListener(PSMCallback ptl) {
        this.listener = ptl;
    }
}
