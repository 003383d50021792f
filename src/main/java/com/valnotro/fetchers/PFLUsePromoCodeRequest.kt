/*
 * Builds an authenticated request that submits a promo code for the current user, including the
 * code and the time-zone offset only when each is set.
 */
package com.valnotro.fetchers

import org.json.JSONObject

public class PFLUsePromoCodeRequest : PFLAPIRequest() {
    var promoCode : String? = null
    var tzOffset :Int? = null

    override var method :Int = 1
    override var urlPath :String = "/content/user/use_promo_code/"
    override var responseClassName :String = "com.valnotro.fetchers.PFLUsePromoCodeResponse"
    override var authType :Int = 1

    public override fun getUrlPathForRequest() : String {
        val urlPath = this.urlPath
        return urlPath
    }

    public override fun getParamsObject() : JSONObject {
        val params = JSONObject()
        // A null promoCode leaves out the promo_code key instead of sending JSON null.
        if (promoCode != null) {
            params.put("promo_code", promoCode!!)
        }
        if (tzOffset != null) {
            params.put("tz_offset", "${tzOffset!!}")
        }
        return params
    }
}
