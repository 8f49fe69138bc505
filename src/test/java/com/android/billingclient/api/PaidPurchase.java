// Test code only: the paid purchase that the billing stand-in (stubs/java, same package) never makes.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public final class PaidPurchase {
    private PaidPurchase() {
    }

    /** Records a purchase of sku that the store then owns, and hands it to the app's listener as the store would. */
    public static void complete(PurchasesUpdatedListener listener, String sku) {
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}");
        synchronized (BillingClient.owned) {
            BillingClient.owned.add(purchase);
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase)));
    }
}
