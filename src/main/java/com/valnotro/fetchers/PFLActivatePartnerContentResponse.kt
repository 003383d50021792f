/*
 * Parses the partner-activation reply: success goes through the loose boolean rules, then the two
 * messages and the embedded user profile are read.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.UserProfile
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

/****************************************************************************************/
/*** ACTIVATE PARTNER CONTENT RESPONSE *****/
/****************************************************************************************/
class PFLActivatePartnerContentResponse(): PFLAPIResponse() {
    var success: Boolean = false
    var errorMessage: String? = null
    var successMessage: String? = null
    var userProfile: UserProfile? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.success = populateBoolFromJSON(serverJson, "success")
        // Absent messages become empty strings, not null, and userProfile is null when
        // user_profile is missing.
        this.successMessage = serverJson.optString("success_message")
        this.errorMessage = serverJson.optString("error_message")
        this.userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
    }
}
