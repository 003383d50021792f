/*
 * Holds the user profile and child list parsed from a server reply; populateUsingJSONObject reads
 * the "user_profile" and "children" keys through inherited helpers.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile

import org.json.JSONObject

class PFLUserProfileResponse : PFLAPIResponse() {
    var userProfile: UserProfile? = null
    var children: ArrayList<ChildProfile>? = null

    override fun populateUsingJSONObject(serverJson: JSONObject){
        this.userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
        this.children = populateChildProfileListFromJSON(serverJson, "children")
    }
}
