/*
 * Builds the tip-of-the-week request for one child, filling the child ID into the path and sending
 * tz_offset and tip_id only when they are set.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetTipOfWeekRequest : PFLAPIRequest() {

    override var method: Int = 0
    override var urlPath: String = "/content/{child_id}/tip_of_week/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLGetTipOfWeekResponse"
    override var authType: Int = 1

    var tzOffset: Int? = null
    var childID: String? = null
    var tipId: String? = null

    override fun getUrlPathForRequest(): String {
        var urlPath = urlPath
        if (childID != null) {
            urlPath = urlPath.replace("{child_id}", childID!!, false)
        }
        return urlPath
    }

    /**
     * Integers go out as strings, so a tzOffset of -300 is sent as "-300"; with nothing set, the
     * parameters are an empty JSON object.
     */
    override fun getParamsObject(): JSONObject {
            val ret = JSONObject()
            if (tzOffset != null) {
                ret.put("tz_offset", tzOffset!!.toString())
            }
            if (tipId != null) {
                ret.put("tip_id", tipId)
            }
            return ret
        }

}
