package eu.sellalin.ineoprint.ui.integration;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;

/**
 * Builds the action menu and also handles the item click listener.
 * Allows the deletion of an app.
 */
class ActionModeCallback implements ActionMode.Callback {
    final IntentAppSettingsActivity activity;

    ActionModeCallback(IntentAppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        //Inflate the app list settings menu
        activity.getMenuInflater().inflate(R.menu.intent_app_settings_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This runs for every exit from action mode, including mode.finish() and the back key, so
        // the activity's action mode state is always reset.
        activity.toggleActionMode(false);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The selection is refreshed before mode.finish(), which in turn clears action mode.
            // Unknown items return false and stay unconsumed.
            case R.id.delete:
                //Delete the app
                activity.registryFragment.refreshSelection();
                mode.finish();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
}
