/*
 * Builds the request that removes a pending caregiver invite, which is identified only by the
 * invite id in the path.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeleteInviteCaregiverRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/user/invite/{invite_id}/delete/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLDeleteInviteCaregiverResponse"
    override var method: Int = 1
    override var authType: Int = 1

    var inviteId: String? = null

    override fun getUrlPathForRequest(): String {
        val inviteId1 = inviteId
        return if (inviteId1 != null) urlPath.replace("{invite_id}", inviteId1) else urlPath
    }

    override fun getParamsObject(): JSONObject {
        // No parameters are sent, and a new empty object is returned on each call.
        return JSONObject()
    }


}
