/*
 * Parses the reply to a user profile update into the refreshed UserProfile from the user_profile
 * key and the ChildProfile list from the children key, both through shared helpers.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile
import java.util.ArrayList
import org.json.JSONObject

public class PFLUpdateUserProfileResponse : PFLAPIResponse() {
    var userProfile :UserProfile? = null
    var children :ArrayList<ChildProfile>? = null

    public override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
        this.children = populateChildProfileListFromJSON(serverJson, "children")
    }
}
