// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing library, not served here; the real one
// talks to the Play Store's billing service). Receives the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
