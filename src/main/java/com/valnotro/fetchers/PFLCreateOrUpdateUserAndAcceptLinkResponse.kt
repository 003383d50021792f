/*
 * Parses the reply to the create-or-update-and-accept-link call into a success flag, an error
 * text, the user profile and a list of child profiles.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile

import java.text.ParseException
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class PFLCreateOrUpdateUserAndAcceptLinkResponse : PFLAPIResponse() {
    var success: Boolean = false
    var errorMessage: String? = null
    var userProfile: UserProfile? = null
    var children: ArrayList<ChildProfile>? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        // The flag comes from the link_success key, not a key named success.
        success = populateBoolFromJSON(serverJson, "link_success")
        errorMessage = serverJson.optString("error_msg")
        userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
        children = populateChildProfileListFromJSON(serverJson, "children")
    }
}
