/*
 * Stand-in for the Google Play store's in-app billing service (not available here).
 * It answers unpaid: every purchase request is refused with response 1 (user canceled), unless a
 * test itself has called setPaid(sku); then it hands back a buy intent whose result carries the
 * purchase data for that SKU and payload.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class InAppBillingStore {

    private static final Set<String> paidSkus = new HashSet<String>();

    private InAppBillingStore() {
    }

    /** For tests only: purchases of this SKU go through. */
    public static void setPaid(String sku) {
        paidSkus.add(sku);
    }

    public static boolean isBillingSupported(String packageName) {
        return packageName != null;
    }

    public static Bundle getBuyIntent(Context context, String sku, String type, String payload) {
        Bundle bundle = new Bundle();
        // Unlike the Play billing service, which answers 0 with a buy intent and lets the user
        // decide, this stub answers 1 (user canceled) at once for any SKU not marked paid.
        if (!paidSkus.contains(sku)) {
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }
        Intent result = new Intent("com.android.vending.billing.PURCHASE");
        result.setPackage(context.getPackageName());
        result.putExtra("RESPONSE_CODE", 0);
        try {
            result.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", sku).put("type", type)
                    .put("developerPayload", payload).put("purchaseState", 0).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
