package eu.sellalin.ineoprint.ui.integration;

import android.view.View;

/**
 * Listener for the long (hold) click on the application registry list item.
 * Starts the action mode and marks the list item as checked.
 */
class RegistryLongClickListener implements View.OnLongClickListener {
    final IntentAppRegistryListFragment fragment;

    RegistryLongClickListener(IntentAppRegistryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        //Start the action mode
        if(!((IntentAppSettingsActivity)fragment.activity).isActionModeActive()) {
            ((IntentAppSettingsActivity) fragment.activity).toggleActionMode(true);
        }

        //If another item than the current one was clicked
        if(fragment.selectedPosition != (int)v.getTag()) {
            //Mark previous item as unchecked (if any)
            if(fragment.selectedPosition >= 0) {
                RegistryItem radioView = fragment.adapter.items.get(fragment.selectedPosition);
                if(radioView != null) {
                    radioView.setChecked(false);
                }
            }

            fragment.selectedPosition = (int)v.getTag();
            //Mark the current selection
            RegistryItem radioView = fragment.adapter.items.get(fragment.selectedPosition);
            if(radioView != null) {
                radioView.setChecked(true);
            }
            //And refresh
            fragment.adapter.notifyDataSetChanged();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
