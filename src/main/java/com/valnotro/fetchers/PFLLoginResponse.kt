/*
 * Reads a JSON login reply into a success flag, an error message and optional user and child
 * profiles, using the shared parsing helpers of PFLAPIResponse.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile
import org.json.JSONObject

class PFLLoginResponse : PFLAPIResponse() {

    var loginSuccess = false
    var errorMessage: String? = null

    var userProfile: UserProfile? = null
    var childProfile: ChildProfile? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {

        loginSuccess = populateBoolFromJSON(serverJson, "login_success")

        // optString gives an empty string, not null, when "error_msg" is missing, so errorMessage
        // is non-null after parsing.
        errorMessage = serverJson.optString("error_msg")

        userProfile =
            populateUserProfileFromJSON(serverJson, "user_profile")

        // If "child_profile" is absent or is not an object, childProfile keeps its earlier value,
        // which is null on a new instance.
        if (serverJson.optJSONObject("child_profile") != null) {
            childProfile =
                populateChildProfileFromJSON(
                    serverJson.optJSONObject("child_profile")
                )
        }
    }
}
