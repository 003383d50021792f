/*
 * Reads a moment and its related activity from the moment-details reply, each through a shared
 * helper.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.Moment
import org.json.JSONObject

class PFLMomentDetailsResponse : PFLAPIResponse() {

    var moment: Moment? = null
    var activity: Activity? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {

        moment = populateMomentFromJSON(serverJson.optJSONObject("moment"))
        // A missing "activity" key passes null to the helper.
        activity = translateActivityFromResponse(serverJson.optJSONObject("activity"))
    }
}
