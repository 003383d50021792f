// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing library, not served here; the real one
// talks to the Play Store's billing service). Receives the product details asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
