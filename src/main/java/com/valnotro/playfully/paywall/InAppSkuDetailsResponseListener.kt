/*
 * Handles the result of the pay wall's in-app product query and, on success, chains a second query
 * for subscription products before refreshing the screen. Both callbacks append PayWallProductInfo
 * entries to the activity's shared productInfoList, so in-app items always land before
 * subscription items. Any failure logs an analytics event and calls showError: a non-OK in-app
 * response, subscriptions being unsupported, or a non-OK subscription response. Each callback
 * returns early if the activity is already destroyed.
 */
package com.valnotro.playfully.paywall

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.utilities.PFLAnalyticsParamBillingResultCode
import com.valnotro.utilities.PFLAnalyticsPayWallInAppQueryFailed
import com.valnotro.utilities.PFLAnalyticsPayWallSubsNotSupported
import com.valnotro.utilities.PFLAnalyticsPayWallSubsQueryFailed

class InAppSkuDetailsResponseListener(val activity: PayWallActivity, val subsSkus: ArrayList<String>) : SkuDetailsResponseListener {
    /**
     * Collects the in-app product info, then queries the subscription products and updates the screen.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>) {
        // Billing callbacks arrive asynchronously, so the activity may be gone by now; its list
        // and views are then left untouched.
        if (activity.destroyed) return
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // Entries are only appended here; the screen is not updated until the subscription
            // query also succeeds.
            for (detail in skuDetails) activity.productInfoList.add(PayWallProductInfo(detail))

            if (activity.billingManager.areSubscriptionsSupported()) {
                activity.billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsSkus, object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>) {
                        if (activity.destroyed) return
                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            for (detail in skuDetails) activity.productInfoList.add(PayWallProductInfo(detail))
                            // Runs only after both result sets are in productInfoList, and before
                            // updateScreenWithProductInfo shows that list.
                            activity.reorderSkuDetails(activity.payWallProductsToDisplay)
                            activity.updateScreenWithProductInfo(activity.productInfoList)
                        } else {
                            val params = Bundle()
                            // The raw response code goes into the event so different billing
                            // failures can be told apart.
                            params.putInt(PFLAnalyticsParamBillingResultCode, billingResult.responseCode)
                            FirebaseAnalytics.getInstance(activity).logEvent(PFLAnalyticsPayWallSubsQueryFailed, params)
                            activity.showError()
                        }
                    }
                })
            } else {
                // No parameters are sent, since there is no response code in this case.
                FirebaseAnalytics.getInstance(activity).logEvent(PFLAnalyticsPayWallSubsNotSupported, null)

                activity.showError()
            }
        } else {
            val params = Bundle()
            params.putInt(PFLAnalyticsParamBillingResultCode, billingResult.responseCode)
            FirebaseAnalytics.getInstance(activity).logEvent(PFLAnalyticsPayWallInAppQueryFailed, params)
            activity.showError()
        }
    }
}
