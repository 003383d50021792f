/*
 * Describes the authenticated POST that activates partner content. The URL path is fixed, and the
 * JSON body carries tz_offset as a string and partner_code, each only when its field is set, so an
 * unconfigured request sends an empty object.
 */
package com.valnotro.fetchers

import com.android.volley.Request
import org.json.JSONObject

/****************************************************************************************/
/*** ACTIVATE PARTNER CONTENT REQUEST *****/
/****************************************************************************************/
class PFLActivatePartnerContentRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/user/activate_partner_content/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLActivatePartnerContentResponse"
    override var authType: Int = PFL_AUTH_TYPE_USER
    override var method: Int = Request.Method.POST
    var tzOffset: Int? = null
    var partnerCode: String? = null

    override fun getParamsObject(): JSONObject {
        val paramsDict = JSONObject()

        // The offset is stringified, so -300 is sent as "-300".
        this.tzOffset?.let {
            paramsDict.put("tz_offset", it.toString())
        }

        this.partnerCode?.let {
            paramsDict.put("partner_code", it)
        }

        return paramsDict
    }

    override fun getUrlPathForRequest(): String {
        return this.urlPath
    }

}
