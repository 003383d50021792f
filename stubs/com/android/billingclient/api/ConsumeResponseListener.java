// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing library, not served here; the real one
// talks to the Play Store's billing service). Told when a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
