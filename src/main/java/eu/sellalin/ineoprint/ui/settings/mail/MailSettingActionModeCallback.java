/*
 * Drives the contextual action bar of the mail settings screen. It inflates a delete menu and
 * passes a delete click to the activity for confirmation. When the bar closes, it clears the
 * activity's actionMode field and the top fragment's selection.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;

class MailSettingActionModeCallback implements ActionMode.Callback
{
    final MailSettingActivity activity;

    MailSettingActionModeCallback(final MailSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        // Returns false because the menu is never changed after onCreateActionMode inflates it.
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode)
    {
        // Runs on every close of the bar, so the activity's handle and the list selection are
        // reset together.
        activity.actionMode = null;
        activity.topFragment.clearSelection();
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        final MenuInflater mi = activity.getMenuInflater();
        mi.inflate(R.menu.delete_cab_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem mi)
    {
        boolean result = false;
        switch (mi.getItemId())
        {
        case R.id.delete:
            // The ActionMode is passed on so the activity can still act on the bar after the user
            // confirms.
            activity.confirmDelete(mode);
            result = true;
            break;

        default:
            break;
        }
        return result;
    }
}
