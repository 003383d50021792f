/*
 * Describes a POST with an empty JSON body that declines a caregiver invite, carrying the invite
 * id only in the URL path.
 */
package com.valnotro.fetchers

import com.android.volley.Request

import org.json.JSONObject

class PFLDeclineInviteCaregiverRequest : PFLAPIRequest() {
    var inviteId: String? = null

    override var method: Int = Request.Method.POST

    override var urlPath: String = "/content/user/invite/{invite_id}/decline/"

    override fun getUrlPathForRequest(): String {
        // The {invite_id} token is swapped for the id, e.g. "42" gives
        // /content/user/invite/42/decline/; with no id the path keeps the literal token.
        if (inviteId != null) {
            return urlPath.replace("{invite_id}", inviteId!!)
        }
        return urlPath
    }

    override fun getParamsObject(): JSONObject {
        return JSONObject()
    }


    override var authType: Int = 0

    override var responseClassName: String = PFLDeclineInviteCaregiverResponse::class.java.canonicalName!!
}
