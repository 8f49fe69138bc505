/*
 * Building the manager creates the client with itself as the purchase listener and connects at
 * once; a successful connection tells the listener that setup finished, then queries owned in-app
 * purchases. Purchase flows, consumes and queries go through executeServiceRequest, which runs
 * them at once while connected and otherwise reconnects first. Live purchase results and queried
 * ones both reach the listener through onPurchasesUpdated. destroy ends the connection.
 */
package com.fenrovex.designs1.Billing.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps the Play Billing client for one screen: connects on creation, reports the owned purchases,
 * starts purchase flows and consumes purchases, passing every outcome to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Tokens are only ever added, never removed, so each token is consumed at most once for the
     * life of this manager.
     */
    private final Set<String> mTokensToBeConsumed = new HashSet<>();
    private BillingClient mBillingClient;
    /**
     * Set true only by a setup that returns OK and false by a disconnect; executeServiceRequest
     * reads it to choose between running now and reconnecting.
     */
    private boolean mIsServiceConnected;

    /**
     * This class reports consumes only through the three-argument onConsumeFinished, which adds
     * the product's sku.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onConsumeFinished(String token, int result);

        void onConsumeFinished(String token, int result, String sku);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Runs only after a setup that returns OK, so the listener hears that setup finished
        // before it gets any owned purchases.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and is only logged, so the
        // listener is not called.
        if (resultCode == BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (resultCode == BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // billingType is passed through as the sku type, for example
                // BillingClient.SkuType.INAPP.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final String sku) {
        // A purchase may be reported again before its consume has finished; consume each token once.
        synchronized (mTokensToBeConsumed) {
            if (!mTokensToBeConsumed.add(purchaseToken)) {
                Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
                return;
            }
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The callback supplies only the token and response code; the sku comes from this
                // call so the listener knows which product was consumed.
                mBillingClient.consumeAsync(purchaseToken, (responseCode, token) ->
                        mBillingUpdatesListener.onConsumeFinished(token, responseCode, sku));
            }
        });
    }

    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only in-app products are queried here.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() != BillingResponse.OK) {
                    Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    return;
                }
                // Feeding the cached result through the live-update handler means the listener
                // treats owned purchases the same way as new ones.
                onPurchasesUpdated(BillingResponse.OK, purchasesResult.getPurchasesList());
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                // Any other code drops executeOnSuccess, so a request that triggered this
                // connection does not run.
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // The connection was lost or is not set up yet: reconnect, then run the request.
            startServiceConnection(runnable);
        }
    }

    public void destroy() {
        // The field is cleared only when the client was ready; otherwise the client object is
        // kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
