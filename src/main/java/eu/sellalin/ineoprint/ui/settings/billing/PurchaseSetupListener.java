/*
 * Receives the BillingService setup result requested in BillingSettingActivity.onCreate and
 * ignores it, so setup success or failure has no visible effect.
 */
package eu.sellalin.ineoprint.ui.settings.billing;

import eu.sellalin.ineoprint.billing.util.BillingService;
import eu.sellalin.ineoprint.billing.util.IabResult;

class PurchaseSetupListener implements BillingService.SetupFinishedListener {
    final BillingSettingActivity activity;

    PurchaseSetupListener(BillingSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(IabResult result) {
    }
}
