/*
 * Spinner selection handler for the setting list. It finds the SettingItem from the spinner's
 * group and item tags, takes the entry of setting.e at the selected position, and, when that
 * differs from setting.g, stores it. It then passes ResultCode(1) and a SettingsRequest with the
 * old value to the adapter callback and refreshes. A changed setting whose setting.b is
 * "FILE_FORMAT" also notifies the adapter's expandListener.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.view.View;
import android.widget.AdapterView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;

class ItemSelectedHandler implements AdapterView.OnItemSelectedListener {
    final PrintScanSettingListAdapter owner;

    ItemSelectedHandler(PrintScanSettingListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        int printerKind = 0, groupIndex, itemIndex;
        PrintScanSettingListAdapter.SettingItem items[] = new PrintScanSettingListAdapter.SettingItem[1];
        String oldValues[] = new String[1];
        boolean changed = false;
        String newValue, settingName = null;
        PrintScanSettingListAdapter.SettingItem item;

        groupIndex = (Integer) spinner.getTag(R.string.tag_group);
        itemIndex = (Integer) spinner.getTag(R.string.tag_item);
        if (spinner != null) {
            item = owner.settingGroups.get(groupIndex).get(itemIndex);
            if (item != null) {
                printerKind = item.setting.a;
                // position indexes setting.e directly, so the spinner's entries must be in the
                // same order as e. A null entry or re-selecting the current value, as when the
                // spinner first shows it, sends nothing.
                newValue = (String) item.setting.e.get(position);
                if (newValue != null && !item.setting.g.equals(newValue)) {
                    items[0] = item;
                    oldValues[0] = item.setting.g;
                    item.setting.g = newValue;
                    settingName = item.setting.b;
                    changed = true;
                }
            }
        }

        if (changed) {
            owner.callback.accept(new ResultCode(1));
            owner.callback.accept(new SettingsRequest(printerKind, items, oldValues));
            owner.refreshData();

            // settingName is set only on a real change, so the expand notice follows only an
            // actual FILE_FORMAT change and comes after refreshData.
            if(settingName != null
                    && settingName.equals("FILE_FORMAT")
                    && owner.expandListener != null) {
                owner.expandListener.onChangingExpandFlag();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
