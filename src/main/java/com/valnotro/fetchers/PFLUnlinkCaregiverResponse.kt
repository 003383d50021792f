/*
 * Reads the success flag through the inherited populateBoolFromJSON and the error message, which
 * optString makes empty when absent.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLUnlinkCaregiverResponse : PFLAPIResponse() {
    var success: Boolean = false
    var errorMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
        errorMessage = serverJson.optString("error_message")
    }
}
