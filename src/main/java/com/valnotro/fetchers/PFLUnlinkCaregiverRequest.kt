/*
 * Sends a caregiver id and a time-zone offset to the unlink_caregiver path, omitting whichever is
 * null.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLUnlinkCaregiverRequest : PFLAPIRequest() {
    var caregiverId: String? = null
    var tzOffset: Int? = null

    override var method = 1
    override var urlPath = "/content/user/unlink_caregiver/"
    override var responseClassName = "com.valnotro.fetchers.PFLUnlinkCaregiverResponse"
    override var authType = 1

    override fun getUrlPathForRequest(): String = urlPath

    /**
     * The offset goes out as a decimal string, so 60 becomes "60".
     */
    override fun getParamsObject(): JSONObject {
            val paramsObject = JSONObject()
            if (caregiverId != null) {
                paramsObject.put("caregiver_id", caregiverId)
            }
            if (tzOffset != null) {
                tzOffset!!.toInt()
                paramsObject.put("tz_offset", tzOffset!!.toString())
            }
            return paramsObject
        }
}
