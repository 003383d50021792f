/*
 * Builds the delete-user request: a fixed path with no placeholders, the class name of the
 * response to create, and a parameter object filled from whichever optional fields the caller set.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeleteAccountRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/user/delete_user/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLDeleteAccountResponse"
    override var method: Int = 1
    override var authType: Int = 0

    var tzOffset: Int? = null
    var userId: String? = null
    var lastKnownToken: String? = null

    override fun getUrlPathForRequest(): String {
        return urlPath
    }

    /**
     * Each null field is left out rather than sent, and tzOffset goes out as text, so -300 becomes
     * "-300".
     */
    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        val tzOffset1 = tzOffset
        if (tzOffset1 != null) {
            params.put("tz_offset", tzOffset1.toString())
        }
        val userId1 = userId
        if (userId1 != null) {
            params.put("user_id", userId1)
        }
        val lastKnownToken1 = lastKnownToken
        if (lastKnownToken1 != null) {
            params.put("last_known_token", lastKnownToken1)
        }
        return params
    }

}
