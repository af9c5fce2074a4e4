/*
 * Hands a tap on an account row to the host activity, but only while no row is checked. It marks
 * the tapped row as the sole selection, redraws the list and reports the position to the
 * fragment's account click listener.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final MailSettingsFragment fragment;

    AccountItemClickListener(MailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While any row is checked, taps are ignored. Otherwise selectOnly turns the tapped row
        // on; for example, tapping position 1 leaves it as the only checked row.
        if (!fragment.accountAdapter.hasCheckedItems()) {
            fragment.accountAdapter.setMultiSelectMode(false);
            fragment.accountAdapter.selectOnly(position);
            fragment.accountAdapter.notifyDataSetChanged();
            if (fragment.accountClickListener != null) {
                fragment.accountClickListener.onAccountClick(position);
            }
        }
    }
}
