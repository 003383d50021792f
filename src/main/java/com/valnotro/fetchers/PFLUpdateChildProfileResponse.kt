/*
 * Reads a child profile update reply into its child ID and a ChildProfile built from the nested
 * child_profile object.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import org.json.JSONObject

public class PFLUpdateChildProfileResponse : PFLAPIResponse() {
    var childID :String? = null
    var childProfile :ChildProfile? = null

    public override fun populateUsingJSONObject(serverJson: JSONObject) {
        // optString gives an empty string, not null, when the key is missing.
        this.childID = serverJson.optString("child_id")
        val childProfileJSON = serverJson.optJSONObject("child_profile")
        this.childProfile = populateChildProfileFromJSON(childProfileJSON)
    }
}
