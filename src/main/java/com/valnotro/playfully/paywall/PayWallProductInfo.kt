package com.valnotro.playfully.paywall

import com.android.billingclient.api.SkuDetails

/**
 * Data class to hold the product info.
 *
 * skuDetails holds data like price, productId etc.
 */
data class PayWallProductInfo(val skuDetails: SkuDetails, var monthlyPrice: String? = null, var totalPrice: String? = null, var displayPrice: String? = null)
