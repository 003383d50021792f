/*
 * Holds the outcome of a caregiver invitation: a success flag, the server's error message and the
 * invite itself, each decoded from its own key.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Invite
import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

class PFLInviteCaregiverResponse : PFLAPIResponse() {

    /**
     * Stays false until the response is populated.
     */
    var inviteSuccess: Boolean = false
    var errorMessage: String? = null
    var invite: Invite? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        inviteSuccess = populateBoolFromJSON(serverJson, "invite_success")
        errorMessage = serverJson.optString("error_message")
        invite = populateInviteFromJSON(serverJson.optJSONObject("invite"))
    }

}
