/*
 * Parses the store's purchase JSON once, in the constructor. productId is required and throws
 * JSONException when absent, while a missing developerPayload becomes an empty string through
 * optString.
 */
package eu.sellalin.ineoprint.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its purchase data JSON and signature).
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String signature;

    public Purchase(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.sku = json.getString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
