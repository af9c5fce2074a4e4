/*
 * Receives the purchase flow's result for BillingSettingActivity. A failed result shows an error
 * dialog with the result's own message, using the activity's context. A successful result needs no
 * action here, since onActivityResult handles the purchase data.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import android.content.res.Resources;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.billing.util.BillingService;
import eu.sellalin.ineoprint.billing.util.IabResult;
import eu.sellalin.ineoprint.common.Util;

class PurchaseResultListener implements BillingService.PurchaseFinishedListener {
	final BillingSettingActivity activity;

	PurchaseResultListener(BillingSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(IabResult result) {
		if (!result.isSuccess()) {
			Resources r = activity.context.getResources();
			Util.showInfoDialog(activity.context,
					r.getString(R.string.km_billing_error_title_label),
					result.getMessage());
			return;
		}
	}
}
