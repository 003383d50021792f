/*
 * Describes a POST that creates or updates a user and accepts a link identified by inviteId.
 * getParamsObject copies each non-null property into a JSON body, and the reply is parsed by the
 * class named in responseClassName.
 */
package com.valnotro.fetchers

import com.android.volley.Request

import org.json.JSONObject

class PFLCreateOrUpdateUserAndAcceptLinkRequest : PFLAPIRequest() {
    var inviteId: String? = null
    var fromScreen: String? = null
    var firstName : String? = null
    var lastName : String? = null
    var emailAddress: String? = null
    var providerID: String? = null
    var provider: Int? = null
    var tzOffset : Int? = null
    var countryCode : String? = null

    override var method: Int = Request.Method.POST

    override var urlPath: String = "/content/user/create_or_update_user_and_accept_link/"

    /**
     * Returns urlPath unchanged, since this path has no placeholder to fill.
     */
    override fun getUrlPathForRequest(): String {
        return urlPath
    }

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        if (inviteId != null) {
            params.put("invite_id", inviteId)
        }
        if (firstName != null) {
            params.put("first_name", firstName)
        }
        if (lastName != null) {
            params.put("last_name", lastName)
        }
        if (emailAddress != null) {
            params.put("email", emailAddress)
        }
        if (providerID != null) {
            params.put("provider_id", providerID)
        }
        // Unlike the child-signup request, provider is nullable here and sent as text, e.g. 2
        // becomes "2"; when it is null the key is left out.
        if (provider != null) {
            params.put("provider", provider.toString())
        }
        if (tzOffset != null) {
            params.put("tz_offset", tzOffset.toString())
        }
        if (countryCode != null) {
            params.put("country_code", countryCode)
        }
        return params
    }

    override var responseClassName: String = PFLCreateOrUpdateUserAndAcceptLinkResponse::class.java.canonicalName!!

    override var authType: Int = 1
}
