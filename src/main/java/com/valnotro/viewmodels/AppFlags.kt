/*
 * Groups app-wide settings: optional link URLs and messages, the upgrade-button switch, and nested
 * paywall, first-use and rating flag objects.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class AppFlags {

    var rateTheAppURL: String? = null
    var contactUsURL: String? = null
    var termsAndPrivacyURL: String? = null
    var whoWeAreURL: String? = null
    var manageSubscriptionsURL: String? = null
    var deleteAccountURL: String? = null
    var shareMessage: String? = null
    var deleteAccountDidYouKnowMessage: String? = null

    /** Default is false. */
    var showUpgradeButton: Boolean = false

    /**
     * Null means no product list was set, which differs from an empty list, so readers must check
     * both.
     */
    var allPaywallProducts: ArrayList<PayWallProduct>? = null
    var payWallFlags: PayWallFlags? = null
    var firstUseFlags: FirstUseFlags? = null
    var ratingFlags: RatingFlags? = null
}
