/*
 * Runnable that applies new list items to a settings adapter and then redraws the screen that owns
 * it.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;

import java.util.ArrayList;

class RefreshTask extends PSMRunnable {
    final ECAbsPrintScanSetting setting;
    final PrintScanSettingListAdapter adapter;
    final int position;
    final ArrayList items;
    final boolean flag;

    RefreshTask(ECAbsPrintScanSetting eCAbsPrintScanSetting, PrintScanSettingListAdapter printScanSettingListAdapter, int i, ArrayList arrayList, boolean z) {
        super();
        this.setting = eCAbsPrintScanSetting;
        this.adapter = printScanSettingListAdapter;
        this.position = i;
        this.items = arrayList;
        this.flag = z;
    }

    /**
     * Items are replaced before initViews and notifyDataSetChanged, so the list redraws with the
     * new data and onSettingChanged sees the updated list; end() runs last.
     */
    @Override
    public void run() {
        this.adapter.updateItems(this.position, this.items, this.flag);
        this.setting.initViews();
        this.adapter.notifyDataSetChanged();
        this.setting.onSettingChanged();
        end();
    }
}
