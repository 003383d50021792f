/*
 * Parses nothing, so the reply body to an activity-viewed request is ignored.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLRoutineActivityViewedResponse : PFLAPIResponse() {
    override fun populateUsingJSONObject(serverJson: JSONObject) {
    }
}
