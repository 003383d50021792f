/*
 * Reads the decline reply's success flag and its error text, taken from error_message rather than
 * error_msg.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeclineInviteCaregiverResponse : PFLAPIResponse() {
    var success: Boolean = false
    var errorMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
        errorMessage = serverJson.optString("error_message")
    }
}
