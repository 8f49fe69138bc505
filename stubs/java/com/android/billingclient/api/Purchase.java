// Stand-in for Google Play Billing Library (billingclient, not served here): one purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    /**
     * Takes no signature and wraps bad JSON in an IllegalArgumentException. The library's
     * constructor also takes a signature and throws JSONException.
     */
    public Purchase(String jsonPurchaseInfo) {
        originalJson = jsonPurchaseInfo;
        try {
            json = new JSONObject(jsonPurchaseInfo);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
