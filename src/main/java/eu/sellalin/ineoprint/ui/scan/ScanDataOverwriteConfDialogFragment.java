/*
 * Yes/No dialog about a scan file path. Yes sends the listener a ScanRegisterFileRequest for the
 * file's base name plus directory data. No and cancelling both go through notifyOverwriteDeclined,
 * which sends a finished ScanFileMessage carrying the parent directory. The listener comes from
 * the host activity when it implements PSMCallback, or from setListener. The path survives
 * recreation through the saved-state bundle.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;

public class ScanDataOverwriteConfDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = ScanDataOverwriteConfDialogFragment.class.getSimpleName();

    /**
     * Holds a full path rather than just a name; both the base name and the parent directory are
     * derived from it.
     */
    private String fileName;
    private PSMCallback listener;

    public static ScanDataOverwriteConfDialogFragment newInstance(String filePath) {
        ScanDataOverwriteConfDialogFragment f = new ScanDataOverwriteConfDialogFragment();
        f.fileName = filePath;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.logTrace(TAG);
        super.onAttach(activity);
        if (activity instanceof PSMCallback) {
            listener = (PSMCallback) activity;
        }
        Logger.logNote(TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.logTrace(TAG);
        if (savedInstanceState != null) {
            // On recreation the path is restored from the bundle under the key that
            // onSaveInstanceState writes.
            fileName = savedInstanceState.getString("mFileName");
        }
        Context c = getActivity();
        Dialog dialog = null;
        // Returns null when the fragment is not attached to an activity.
        if (c != null) {
            dialog = new AlertDialog.Builder(c)
                    .setIcon(R.drawable.dialog_info)
                    .setTitle(R.string.scan_check_save_data_title)
                    .setMessage(c.getString(R.string.scan_check_save_data_message, fileName))
                    .setPositiveButton(R.string.dialog_yes, this)
                    .setNegativeButton(R.string.dialog_no, this)
                    .setOnCancelListener(this)
                    .create();
        }
        Logger.logNote(TAG);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mFileName", fileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logTrace(TAG);
        if (DialogInterface.BUTTON_POSITIVE == which) {
            ScanRegisterFileRequest message = new ScanRegisterFileRequest(new File(fileName).getName(), false);
            // The directory data is the length-prefixed join of "1" and the parent directory taken
            // from File.getParent.
            String value1 = Integer.toString(1);
            String value2 = new File(fileName).getParent();
            message.registerDirData = AppUtility.joinLengthPrefixed(new String[]{value1, value2});
            if (listener != null) {
                listener.accept(message);
            }
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            notifyOverwriteDeclined();
        }
        Logger.logNote(TAG);
    }

    public void setListener(PSMCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.logTrace(TAG);
        notifyOverwriteDeclined();
        Logger.logNote(TAG);
    }

    /**
     * Sends a ScanFileMessage marked finished, with resultPath set to the parent directory of the
     * stored path; it is skipped when there is no listener.
     */
    private void notifyOverwriteDeclined() {
        Logger.logTrace(TAG);
        if (listener != null) {
            ScanFileMessage message = new ScanFileMessage(new File(fileName).getName());
            if (message != null) {
                message.finished = true;
                message.resultPath = getParentDirectory();
                listener.accept(message);
            }
        }
        Logger.logNote(TAG);
    }

    /**
     * Cuts the path at the last separator, so "/sdcard/scan/a.pdf" gives "/sdcard/scan". A path
     * with no separator, or a null path, gives null.
     */
    private String getParentDirectory() {
        Logger.logTrace(TAG);
        String ret = null;
        if (fileName != null) {
            int separatorIndex = fileName.lastIndexOf(File.separator);
            if (0 <= separatorIndex) {
                ret = fileName.substring(0, separatorIndex);
            }
        }
        Logger.logNote(TAG);
        return ret;
    }
}
