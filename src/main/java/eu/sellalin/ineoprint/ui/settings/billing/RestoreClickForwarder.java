/*
 * Forwards the cancel button's click to the attached activity's onOkClicked, which in
 * BillingSettingActivity closes the screen with RESULT_CANCELED. If no listener has been set, the
 * click does nothing.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import android.view.View;

// BillingFragmentのcancel button onClick
class RestoreClickForwarder implements View.OnClickListener {
    final BillingFragment owner;

    RestoreClickForwarder(BillingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.restoreListener != null) {
            owner.restoreListener.onOkClicked();
        }
    }
}
