// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing library, not served here; the real one
// talks to the Play Store's billing service). Told when a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
