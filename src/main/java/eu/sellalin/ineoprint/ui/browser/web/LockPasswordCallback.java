/*
 * Result listener for the lock-password dialog. Response 0 opens a lock progress dialog whose
 * listener is a PendingActionRunner built from this callback; any other response discards the
 * activity's pending actions.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class LockPasswordCallback implements MyDocumentLockPasswordDialogFragment.ResultListener
{
    final WebBrowserActivity activity;
    
    LockPasswordCallback(WebBrowserActivity activity)
    {
        this.activity = activity;
        
    }
    
    @Override
    public void onResult(int requestId, int response, String message, Bundle data)
    {
        if (response == 0)
        {
            MyDocumentFolderLockProgressFragmentOff dialog = new MyDocumentFolderLockProgressFragmentOff();
            dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
            dialog.setListener(new PendingActionRunner(this));
        }
        else
        {
            // Any nonzero response empties the queue, so none of the queued actions remains to run
            // later.
            activity.pendingActions.clear();
        }
    }
    

}
