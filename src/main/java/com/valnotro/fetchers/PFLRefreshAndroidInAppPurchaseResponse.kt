/*
 * Parses the reply to a purchase refresh into a success flag, an error message and the user's
 * profile.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.UserProfile
import org.json.JSONObject

class PFLRefreshAndroidInAppPurchaseResponse : PFLAPIResponse() {
    var success: Boolean        = false
    var userProfile: UserProfile? = null
    var errorMessage: String?   = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success         = populateBoolFromJSON(serverJson, "success")
        // optString yields an empty string rather than null when "error_message" is missing.
        errorMessage    = serverJson.optString("error_message")
        userProfile     = populateUserProfileFromJSON(serverJson, "user_profile")
    }
}
