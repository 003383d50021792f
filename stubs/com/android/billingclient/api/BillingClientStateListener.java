// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing library, not served here; the real one
// talks to the Play Store's billing service). Told when the connection to billing is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
