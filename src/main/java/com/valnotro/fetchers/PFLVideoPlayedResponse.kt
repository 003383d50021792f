/*
 * Reads the reply's "success" flag through an inherited helper; it stays false until
 * populateUsingJSONObject runs.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLVideoPlayedResponse : PFLAPIResponse() {
    var success: Boolean = false

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.success = populateBoolFromJSON(serverJson, "success")
    }
}
