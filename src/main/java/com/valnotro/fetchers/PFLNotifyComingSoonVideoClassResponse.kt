/*
 * Reads only the success flag from the reply to a coming-soon notification request.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLNotifyComingSoonVideoClassResponse : PFLAPIResponse() {
    var success: Boolean = false

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
    }
}
