/*
 * Holds the body text of one feature listed on a paywall.
 */
package com.valnotro.viewmodels

class PayWallFeature {
    var bodyText: String? = null
}
