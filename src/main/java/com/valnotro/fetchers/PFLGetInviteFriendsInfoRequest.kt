/*
 * Builds the request for invite-friends information, with a fixed path and at most one parameter,
 * the time zone offset.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetInviteFriendsInfoRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/user/get_invite_friends_info/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLGetInviteFriendsInfoResponse"
    override var method: Int = 0
    override var authType: Int = 1

    var tzOffset: Int? = null

    override fun getUrlPathForRequest(): String {
        return urlPath
    }

    /**
     * With tzOffset 60 the object is {"tz_offset":"60"}; with tzOffset null the object is empty.
     */
    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        val tzOffset1 = tzOffset
        if (tzOffset1 != null) {
            params.put("tz_offset", tzOffset1.toString())
        }
        return params
    }


}
