/*
 * Reads the share text from the reply; a missing key gives an empty string.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetActivityShareInfoResponse : PFLAPIResponse() {
    var shareMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        shareMessage = serverJson.optString("share_message")
    }
}
