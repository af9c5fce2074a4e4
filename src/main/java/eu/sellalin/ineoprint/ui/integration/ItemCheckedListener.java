package eu.sellalin.ineoprint.ui.integration;

import android.widget.CompoundButton;

/**
 * Listener for the checkbox on the application list, the one that marks it as standard.
 * Passes an event to the data holder notifying the standard app change and then the application list is refreshed.
 */

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final IntentAppRegistryListFragment.AppListAdapter holder;

    ItemCheckedListener(IntentAppRegistryListFragment.AppListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //If the app was checked
        if(isChecked) {
            // The tag must hold the item index as an Integer. Unchecking leaves the default app
            // unchanged, but the refresh still redraws every box from the data.
            Integer tag = (Integer) buttonView.getTag();
            RegistryItem item = holder.items.get(tag);
            holder.fragment.registry.setDefaultApp(item.getAppInfo());
        }
        //Refresh the adapter
        holder.refresh();
    }
}
