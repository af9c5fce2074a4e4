/*
 * Forwards the buy button's click to the attached activity's onCancelClicked. If no listener has
 * been set, the click does nothing.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import android.view.View;

// BillingFragmentのbuy_button onClick
class BuyClickForwarder implements View.OnClickListener {
    final BillingFragment owner;

    BuyClickForwarder(BillingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.buyListener != null) {
            owner.buyListener.onCancelClicked();
        }
    }
}
