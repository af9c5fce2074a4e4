/*
 * The caller connects first. launchPurchaseFlow then asks the store for a buy intent, starts it
 * for a result and keeps the payload it sent. Later, handlePurchaseData parses the returned
 * Intent, and verifyDeveloperPayload compares that purchase with the kept payload. connected and
 * pendingPayload are the only state, and they live only in this instance.
 */
package eu.sellalin.ineoprint.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.InAppBillingStore;

import org.json.JSONException;

/**
 * In-app billing helper: connects to the store, starts a purchase and checks the purchase data
 * that comes back in onActivityResult against the payload it was started with.
 */
public class BillingService {

    public interface SetupFinishedListener {
        void onResult(IabResult result);
    }

    public interface PurchaseFinishedListener {
        void onResult(IabResult result);
    }

    private final Context context;
    private final String publicKey;
    private boolean connected = false;
    private String pendingPayload = null;

    public BillingService(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void connect(SetupFinishedListener listener) {
        // The result reaches the listener synchronously: response 0 when billing is supported, 3
        // otherwise.
        connected = InAppBillingStore.isBillingSupported(context.getPackageName());
        listener.onResult(connected ? new IabResult(0, "Setup successful.")
                : new IabResult(3, "Billing service unavailable on device."));
    }

    public void disconnect() {
        connected = false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, String payload, int requestCode,
                                   PurchaseFinishedListener listener) throws RemoteException, IntentSender.SendIntentException {
        // Purchases are refused with RemoteException until connect has succeeded, and again after
        // disconnect.
        if (!connected) {
            throw new RemoteException("billing service not connected");
        }
        Bundle buyIntentBundle = InAppBillingStore.getBuyIntent(activity, sku, itemType, payload);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A non-zero store code ends the flow through the listener without starting any activity,
        // and pendingPayload keeps its earlier value.
        if (response != 0) {
            listener.onResult(new IabResult(response, "Unable to buy item (response: " + response + ")"));
            return;
        }
        // Saved only once the buy intent exists, so verifyDeveloperPayload matches the purchase
        // that was actually launched.
        pendingPayload = payload;
        PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The outcome arrives in the activity's onActivityResult under requestCode; the listener
        // is not called when the launch succeeds.
        activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /**
     * The purchase in the result of the purchase flow, or null when the store reported none.
     */
    public Purchase handlePurchaseData(Intent data) throws JSONException {
        // A missing RESPONSE_CODE extra counts as 0, so only an explicit non-zero code rejects the
        // data.
        if (data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            return null;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (purchaseData == null) {
            return null;
        }
        return new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    /**
     * A purchase counts only when it carries the payload that this helper's purchase flow sent.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        return purchase != null && pendingPayload != null && pendingPayload.equals(purchase.getDeveloperPayload());
    }
}
