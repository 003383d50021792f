/*
 * Turns the app flags reply into a single AppFlags object. It reads the top-level URL and message
 * strings first, then the optional first-use, paywall and rating sections, then the paywall
 * product list. The appFlags property is lateinit, so reading it before populateUsingJSONObject
 * has run throws UninitializedPropertyAccessException.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.AppFlags
import com.valnotro.viewmodels.FirstUseFlags
import com.valnotro.viewmodels.FirstUseScreenStrings
import com.valnotro.viewmodels.RatingFlags
import org.json.JSONObject

class PFLAppFlagsResponse : PFLAPIResponse() {
    lateinit var appFlags: AppFlags

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        appFlags = AppFlags()
        // The one-argument optString gives an empty string for any missing key, so these string
        // fields are never left null here.
        appFlags.contactUsURL = serverJson.optString("contact_us_url")
        appFlags.deleteAccountURL = serverJson.optString("delete_account_url")
        appFlags.termsAndPrivacyURL = serverJson.optString("terms_and_privacy_url")
        appFlags.shareMessage = serverJson.optString("share_message")
        appFlags.whoWeAreURL = serverJson.optString("who_we_are_url")
        appFlags.rateTheAppURL = serverJson.optString("rate_the_app_url")
        appFlags.manageSubscriptionsURL = serverJson.optString("manage_subscriptions_url")

        val firstUseFlagsJSON = serverJson.optJSONObject("first_use_flags")
        // When this section is absent, firstUseFlags is not assigned and keeps whatever AppFlags
        // sets by default. The paywall and rating sections below follow the same rule.
        if (firstUseFlagsJSON != null) {
            val stringsArray = firstUseFlagsJSON.optJSONArray("first_use_screen_strings")
            val screenStrings = ArrayList<FirstUseScreenStrings>()
            // Screens are added in array order, and getJSONObject throws a JSONException if an
            // element is not an object.
            for (i in 0 until stringsArray.length()) {
                val stringJSON = stringsArray.getJSONObject(i)
                screenStrings.add(FirstUseScreenStrings().apply {
                    title = stringJSON.optString("title")
                    bodyText = stringJSON.optString("text")
                    buttonText = stringJSON.optString("button_text")
                })
            }
            appFlags.firstUseFlags = FirstUseFlags().apply {
                this.screenStrings = screenStrings
            }
        }

        val payWallFlagsJSON = serverJson.optJSONObject("pay_wall_flags")
        if (payWallFlagsJSON != null) {
            appFlags.payWallFlags = populatePayWallFlagsFromDictionary(payWallFlagsJSON)
        }

        val ratingFlagsJSON = serverJson.optJSONObject("rating_flags")
        if (ratingFlagsJSON != null) {
            appFlags.ratingFlags = RatingFlags().apply {
                // Missing counts default to 0.
                numActivitiesComplete = ratingFlagsJSON.optInt("num_activities_complete", 0)
                numMilestonesComplete = ratingFlagsJSON.optInt("num_milestones_complete", 0)
            }
        }

        val allPaywallProductsJSON = serverJson.optJSONArray("all_pay_wall_products")
        appFlags.allPaywallProducts = populatePayWallProductsFromArray(allPaywallProductsJSON)

        appFlags.deleteAccountDidYouKnowMessage = serverJson.optString("delete_account_did_you_know")
    }
}
