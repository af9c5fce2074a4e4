/*
 * Turns a long press on an account row into multi-select mode with that row as the only selection,
 * redraws the list, and tells the host activity the position and whether the row ended up checked.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class AccountItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MailSettingsFragment fragment;

    AccountItemLongClickListener(MailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.accountAdapter.setMultiSelectMode(true);
        // selectOnly flips the pressed row's previous state, so long-pressing the row that is
        // already the only checked one clears every selection.
        fragment.accountAdapter.selectOnly(position);
        fragment.accountAdapter.notifyDataSetChanged();

        boolean isChecked = false;

        // After selectOnly at most one row is checked, so this list is non-empty only if the
        // pressed row itself is now selected.
        ArrayList<Integer> checkedPositions = fragment.accountAdapter.getCheckedPositions();
        if (checkedPositions.size() > 0) {
            isChecked = true;
        }

        if (fragment.longClickListener != null) {
            fragment.longClickListener.onAccountLongClick(position, isChecked);
        }
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }
}
