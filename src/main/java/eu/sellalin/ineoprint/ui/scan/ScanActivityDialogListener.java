/*
 * Resumes the scan activity's pending file registration with its stored file name when a dialog
 * button is pressed, but only if a registration is waiting.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.DialogInterface;

class ScanActivityDialogListener
    implements DialogInterface.OnClickListener
{
    /** スキャン設定Activity */
    final ScanActivity activity;

    /**
     * コンストラクタ.
     *
     * @param activity スキャン設定Activity
     */
    ScanActivityDialogListener(ScanActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every button reaches this check, so with no pending request any press does nothing.
        if (activity.pendingRequest != null)
            activity.startRegisterFile(activity.pendingRequest.fileName, null);
    }
}
