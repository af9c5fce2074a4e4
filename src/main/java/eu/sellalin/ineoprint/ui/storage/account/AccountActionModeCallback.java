/*
 * Drives the contextual action bar of AccountManageActivity: it inflates the account menu, turns
 * the delete item into a confirmation dialog, and on teardown clears the activity's action-mode
 * reference and its highlighted list entry. It reads and writes the activity's actionMode and
 * selectedEntry fields directly, so the selection state is shared between the activity and this
 * callback.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class AccountActionModeCallback
    implements android.view.ActionMode.Callback
{

    final AccountManageActivity activity;

    AccountActionModeCallback(AccountManageActivity accountmanageactivity)
    {
        super();
        activity = accountmanageactivity;
    }

    /**
     * Only the delete item is handled and reported as consumed; any other item returns false.
     * finish() runs before the dialog is shown, and finishing the mode triggers
     * onDestroyActionMode, which clears selectedEntry, so the dialog is given null.
     */
    public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
    {
        SimpleLog.debugLog("AccountManageActivity", "setCab onActionItemClicked In");
        boolean flag = false;
        switch(menuitem.getItemId())
        {
        case R.id.delete:
            SimpleLog.debugLog("AccountManageActivity", "setCab onActionItemClicked item.getItemId() R.id.delete");
            actionmode.finish();
            activity.showAccountDeleteDialog(null);
            flag = true;
            break;
        default:
            SimpleLog.debugLog("AccountManageActivity", "setCab onActionItemClicked item.getItemId() default");
            break;
        }
        SimpleLog.debugLog("AccountManageActivity", "setCab onActionItemClicked Out End");
        return flag;
    }

    public boolean onCreateActionMode(ActionMode actionmode, Menu menu)
    {
        SimpleLog.debugLog("AccountManageActivity", "setCab onCreateActionMode In");
        boolean flag = true;
        activity.getMenuInflater().inflate(R.menu.saas_account_menu, menu);
        SimpleLog.debugLog("AccountManageActivity", "setCab onCreateActionMode Out End");
        return flag;
    }

    public void onDestroyActionMode(ActionMode actionmode)
    {
        activity.actionMode = null;
        // The entry is unhighlighted and the adapter notified so the list redraws without the
        // highlight once the bar closes.
        if(activity.selectedEntry != null)
        {
            activity.selectedEntry.setHighlighted(false);
            activity.selectedEntry = null;
            ((AccountTreeAdapter)((ListView)activity.findViewById(R.id.account_list)).getAdapter()).notifyDataSetChanged();
        }
    }

    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
    {
        return true;
    }
}
