/*
 * Holds the result of deleting a caregiver invite: a success flag and an error text, which is
 * empty rather than null when the key is missing.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeleteInviteCaregiverResponse : PFLAPIResponse() {

    var success: Boolean = false
    var errorMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
        errorMessage = serverJson.optString("error_message")
    }

}
