package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;

class ActionModeCallback implements ActionMode.Callback {
    final SelectMfpActivity activity;

    ActionModeCallback(SelectMfpActivity activity) {
        this.activity = activity;
    }

    // Called when an action mode is about to be started.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    // Called when an action mode is being closed.
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The activity's reference is cleared so it no longer points at a closed mode.
        activity.actionMode = null;
        activity.registFragment.refreshItem(-1);
    }

    // Called when action mode is first created.
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.select_mfp_selected_menu, menu);
        return true;
    }

    // Called to report a user click on an action button.
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Items are handled only while searchController is null or its isSearchRunning() returns false.
        // Otherwise, and for unknown ids, false leaves the click unhandled.
        if(this.activity.searchController == null || !this.activity.searchController.isSearchRunning()) {
            switch (item.getItemId()) {
            case R.id.edit_mfp:
                activity.openEditMfp();
                return true;
            case R.id.delete_mfp:
                activity.confirmDelete();
                return true;
            }
        }
        return false;
    }
}
