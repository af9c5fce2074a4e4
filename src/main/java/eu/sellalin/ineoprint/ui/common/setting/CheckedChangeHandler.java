/*
 * Reacts to a toggle in the print/scan setting list. It finds the SettingItem from the button's
 * group and item tags, then writes the checked state into setting.g in the same text form the item
 * already uses. Only when that text actually changes does it pass a ResultCode and a
 * SettingsRequest holding the old value to the adapter's callback, then refresh the adapter.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.widget.CompoundButton;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;

class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    final PrintScanSettingListAdapter owner;

    CheckedChangeHandler(PrintScanSettingListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int printerKind = 0, groupIndex, itemIndex;
        PrintScanSettingListAdapter.SettingItem items[] = new PrintScanSettingListAdapter.SettingItem[1];
        String oldValues[] = new String[1];
        PrintScanSettingListAdapter.SettingItem item;
        boolean changed = false;

        // Both tags must be Integers set on the button when its row was bound; they index
        // owner.settingGroups directly.
        groupIndex = (Integer) buttonView.getTag(R.string.tag_group);
        itemIndex = (Integer) buttonView.getTag(R.string.tag_item);

        item = owner.settingGroups.get(groupIndex)
                .get(itemIndex);
        if (item != null) {
            printerKind = item.setting.a;
            String kind = item.setting.h;
            String newValue;
            // setting.h decides the text pair: "true"/"false" or "ON"/"OFF". Any other h leaves
            // the item untouched and sends nothing.
            if ("true".equals(kind)
                    || "false".equals(kind)) {
                newValue = isChecked ? "true" : "false";
                // Checking a box whose setting.g is already "true" sends nothing. The old text is
                // saved before it is overwritten so the request can carry both values.
                if (!item.setting.g.equals(newValue)) {
                    items[0] = item;
                    oldValues[0] = item.setting.g;
                    item.setting.g = newValue;
                    changed = true;
                }

            } else if ("ON".equals(kind)
                    || "OFF".equals(kind)) {
                newValue = isChecked ? "ON" : "OFF";

                if (!item.setting.g.equals(newValue)) {
                    items[0] = item;
                    oldValues[0] = item.setting.g;
                    item.setting.g = newValue;
                    changed = true;
                }
            }
        }

        // The callback receives ResultCode(1) before the SettingsRequest, and refreshData runs
        // only after both have been delivered.
        if (changed) {
            owner.callback.accept(new ResultCode(1));

            owner.callback.accept(
                    new SettingsRequest(printerKind, items, oldValues));

            owner.refreshData();
        }
    }
}
