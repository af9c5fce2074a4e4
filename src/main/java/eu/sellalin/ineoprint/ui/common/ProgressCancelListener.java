/*
 * Handles the cancel button of CancelableProgressDialog by calling its cancelListener's isValid,
 * the same call the back key makes. A null cancelListener makes the click do nothing.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener
{
    final CancelableProgressDialog dialog;
    
    ProgressCancelListener(CancelableProgressDialog dialog)
    {
        this.dialog = dialog;
    }
    
    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(dialog.cancelListener != null)
        {
            dialog.cancelListener.isValid();
        }
    }
}
