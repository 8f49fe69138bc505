package com.fenrovex.designs1.Billing.billing;

/**
 * Implemented by the screen that owns the BillingManager, so its dialogs can reach it.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isPremiumPurchased();
}
