/*
 * Runnable that applies a fetched list of setting values to the setting fragment. run fills the
 * adapter group, updates the fragment's data, notifies the list, refreshes favorites and hides the
 * progress layout. It then attaches an adapter and sends ResultCodes 20, 1007 and 25 to the
 * fragment listener. It ends by calling end() and removing the fragment's inhibitor.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.view.View;
import android.widget.ExpandableListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.ResultCode;

import java.util.ArrayList;

class UpdateListTask extends PSMRunnable {
    final AbsSettingFragment aSettingFrag;
    final PrintScanSettingListAdapter settingListAdapter;
    final boolean expanded;
    final int groupIndex, settingId;
    final ArrayList values;

    UpdateListTask(AbsSettingFragment aSettingFrag, PrintScanSettingListAdapter settingListAdapter, int groupIndex, ArrayList values,
                   boolean expanded, int settingId) {
        super();
        this.aSettingFrag = aSettingFrag;
        this.settingListAdapter = settingListAdapter;
        this.groupIndex = groupIndex;
        this.values = values;
        this.expanded = expanded;
        this.settingId = settingId;
    }

    @Override
    public void run() {
        // set to the adapter to update
        settingListAdapter.updateItems(groupIndex, values, expanded);

        // Runs between the adapter update and notifyDataSetChanged, so the redraw sees both the
        // new items and the fragment's updated data.
        aSettingFrag.updateSettingData(settingId);

        settingListAdapter.notifyDataSetChanged();

        // favorites
        aSettingFrag.updateFavoriteList();       // update favorites

        // view
        if (aSettingFrag.getView() != null) {
            View viewPrint = aSettingFrag.getView().findViewById(R.id.print_scan_setting_fragment_progress_layout);

            if (viewPrint != null) {
                viewPrint.setVisibility(View.GONE);
            }
            aSettingFrag.mListener.accept(new ResultCode(20));

            ExpandableListView listView = (ExpandableListView) aSettingFrag.getView().findViewById(R.id.print_scan_setting_value_list);
            if (listView != null) {
                // With an auto-execution parameter the list shows an EmptyListAdapter, yet
                // initExpandableList still gets the real adapter.
                if (aSettingFrag.getAutoExecutionParam() != null) {
                    EmptyListAdapter emptyAdapter = new EmptyListAdapter();
                    listView.setAdapter(emptyAdapter);
                } else {
                    listView.setAdapter(settingListAdapter);
                }
                aSettingFrag.initExpandableList(listView, settingListAdapter);
            }
        }

        if (aSettingFrag.getAutoExecutionParam() == null) {
            aSettingFrag.mListener.accept(new ResultCode(1007));
        }

        aSettingFrag.mListener.accept(new ResultCode(25));

        super.end();

        // Removing the inhibitor is the last step, reached only after every callback above has
        // been sent and end has run.
        PSMFragmentActivity.removeFragmentInhibitor(aSettingFrag.mSelf);
    }
}
