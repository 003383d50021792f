/*
 * Paywall configuration: main and other product lists, button text and features, all nullable.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class PayWallFlags {
    var paywallProducts: ArrayList<PayWallProduct>? = null
    var paywallButtonText: String? = null
    var paywallSeeOtherProducts: ArrayList<PayWallProduct>? = null
    var paywallFeatures: ArrayList<PayWallFeature>? = null
}
