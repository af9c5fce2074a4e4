/*
 * Handles a searchable PDF switch turned on above 300 dpi: it unchecks the switch, then shows a
 * ProhibitCombDialogFragment built from the searchable PDF wording and the current resolution, and
 * ends this runnable.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.widget.CheckBox;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.ProhibitCombDialogFragment;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.util.ArrayList;

/**
 * 細密PDF禁則ダイアログ表示
 */
class ShowProhibitCombDialog extends PSMRunnable {
    final SearchablePdfSwitchListener listener;

    ShowProhibitCombDialog(SearchablePdfSwitchListener l) {
        super();
        listener = l;
    }

    @Override
    public void run() {
        CheckBox switchItem = (CheckBox) listener.fragment.dialogView.findViewById(R.id.on_off_switch);
        if (switchItem != null) {
            // Unchecking first puts the on_off_switch box back to off before the dialog appears.
            switchItem.setChecked(false);
        }

        ArrayList<String> errorDetailMessages = new ArrayList<String>();
        // Message 1 is passed as the dialog's own detail argument; only message 2, built from
        // scanDpi, goes into the list.
        String errorDetailMessage1 = listener.fragment.getString(R.string.print_menu_wording026);
        errorDetailMessage1 = ProhibitCombHelper.getScanProhibitCombMessage(listener.fragment.getActivity(),
                24, errorDetailMessage1);
        String errorDetailMessage2 = listener.fragment.scanDpi;
        errorDetailMessage2 = ProhibitCombHelper.getScanProhibitCombMessage(listener.fragment.getActivity(),
                4, errorDetailMessage2);
        errorDetailMessages.add(errorDetailMessage2);

        ProhibitCombDialogFragment.newInstance(1, 0, errorDetailMessage1, errorDetailMessages, null)
                .show(listener.fragment.getFragmentManager(), "prohibit_comb_dialog");
        super.end();
    } // run()
}
