/*
 * Fetches the user's profile with method code 0, whereas the update requests here use 1. It sends
 * only the time-zone offset, and only when that offset is set.
 */
package com.valnotro.fetchers

import org.json.JSONObject

public class PFLUserProfileRequest : PFLAPIRequest() {
    var tzOffset :Int? = null

    override var method :Int = 0
    override var urlPath :String = "/content/user/profile/"
    override var responseClassName :String = "com.valnotro.fetchers.PFLUserProfileResponse"
    override var authType :Int = 1

    public override fun getParamsObject() : JSONObject {
        val params = JSONObject()
        if (tzOffset != null) {
            params.put("tz_offset", "${tzOffset!!}")
        }
        return params
    }
}
