/*
 * Reads the moment object from the JSON reply to a completed milestone.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Moment
import org.json.JSONObject

class PFLMilestoneCompleteResponse : PFLAPIResponse() {

    var moment: Moment? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {

        moment = populateMomentFromJSON(serverJson.optJSONObject("moment"))
    }
}
