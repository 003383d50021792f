/*
 * Parses a sample-milestones reply into a map of milestone lists, keyed by string, using the
 * inherited populateMilestoneDictionaryFromJSON, and keeps the error message.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Milestone
import org.json.JSONException
import org.json.JSONObject

class PFLSampleMilestonesResponse : PFLAPIResponse() {
    var milestonesMap: HashMap<String, ArrayList<Milestone>>? = null
    var errorMessage: String? = null

    @Throws(JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        val milestonesObject = serverJson.optJSONObject("milestones")
        milestonesMap = populateMilestoneDictionaryFromJSON(milestonesObject)
        // optString gives an empty string, not null, when the key is absent.
        errorMessage = serverJson.optString("error_message")
    }
}
