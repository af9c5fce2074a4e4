package eu.sellalin.ineoprint.ui.integration;

import android.widget.CompoundButton;

/**
 * Listener for the selection check box in the application registry list. Updates the DB in case of changes.
 */
class RegistryCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final IntentAppRegistryListFragment fragment;

    RegistryCheckedListener(IntentAppRegistryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked box is stored as 1 and an unchecked one as 0. updateSelection writes every
        // row, but it has no effect while the table is still empty.
        int value = isChecked
                ? 1
                : 0;
        IntegrationInfoDbHelper.getInstance(fragment.context).updateSelection(value);
    }
}
