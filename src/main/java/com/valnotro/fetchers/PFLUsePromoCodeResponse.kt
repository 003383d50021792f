/*
 * Parses a promo code reply into a success flag, an error message and the user's UserProfile.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.UserProfile
import org.json.JSONObject

public class PFLUsePromoCodeResponse : PFLAPIResponse() {
    var success :Boolean = false
    var errorMessage :String? = null
    var userProfile :UserProfile? = null

    public override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.success = populateBoolFromJSON(serverJson, "success")
        // optString gives an empty string when no error_message is present.
        this.errorMessage = serverJson.optString("error_message")
        this.userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
    }
}
