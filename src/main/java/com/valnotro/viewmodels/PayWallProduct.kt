/*
 * Describes one paywall product offer through headline, frequency and text templates, plus
 * purchase, consumable and cancel flags.
 */
package com.valnotro.viewmodels

class PayWallProduct {
    var productId: String? = null
    var headline: String? = null
    var frequency: String? = null
    var trialMessage: String? = null
    var descriptionTemplate: String? = null
    var disclaimerTemplate: String? = null
    var isPurchasable: Boolean = false
    var isConsumable: Boolean = false
    var isCancelable: Boolean = false
    var monthDuration: Int? = null
    /**
     * Defaults to 1, while monthDuration stays null until set.
     */
    var dividePriceByNumber: Int = 1
}
