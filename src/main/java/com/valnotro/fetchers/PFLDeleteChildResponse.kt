/*
 * Fills in the reply to a child deletion: a success flag, an error text, and the updated user
 * profile and child list, which the inherited helpers parse from the named keys.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile
import java.text.ParseException
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class PFLDeleteChildResponse : PFLAPIResponse() {

    var success: Boolean = false
    var errorMessage: String? = null
    var userProfile: UserProfile? = null
    var children: ArrayList<ChildProfile>? = null

    /**
     * Nothing here catches, so if reading user_profile throws, success and errorMessage are
     * already set but children stays unset.
     */
    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
        errorMessage = serverJson.optString("error_message")
        userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
        children = populateChildProfileListFromJSON(serverJson, "children")
    }

}
