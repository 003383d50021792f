/*
 * Builds an authenticated update of the user's own profile at a fixed path, sending only the name
 * and time-zone fields that are non-null.
 */
package com.valnotro.fetchers

import org.json.JSONObject

public class PFLUpdateUserProfileRequest : PFLAPIRequest() {
    var firstName : String? = null
    var lastName : String? = null
    var tzOffset :Int? = null

    override var method :Int = 1
    override var urlPath :String = "/content/user/profile/"
    override var responseClassName :String = "com.valnotro.fetchers.PFLUpdateUserProfileResponse"
    override var authType :Int = 1

    public override fun getUrlPathForRequest() : String {
        // The path has no placeholder, so it is returned as configured.
        val urlPath = this.urlPath
        return urlPath
    }

    public override fun getParamsObject() : JSONObject {
        val params = JSONObject()
        if (firstName != null) {
            params.put("first_name", firstName!!)
        }
        if (lastName != null) {
            params.put("last_name", lastName!!)
        }
        if (tzOffset != null) {
            // The offset is sent as its decimal string, so -300 becomes "-300" rather than a JSON
            // number.
            params.put("tz_offset", "${tzOffset!!}")
        }
        return params
    }
}
