/*
 * Builds the request for a child's past routines. It puts the child id into the path and an
 * optional time-zone offset, as text, into the parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLPastRoutinesRequestV2 : PFLAPIRequest() {
    var childId: String?        = null
    var tzOffset: Int?          = null

    override var method: Int                = 0
    override var urlPath: String            = "/content/v2/{child_id}/past_routines/"
    override var responseClassName: String  = "com.valnotro.fetchers.PFLPastRoutinesResponseV2"
    override var authType: Int              = 1

    override fun getUrlPathForRequest(): String {
        // With no childId, the literal "{child_id}" placeholder stays in the returned path.
        return childId?.let {
            urlPath.replace("{child_id}", it)
        } ?: urlPath
    }

    override fun getParamsObject(): JSONObject {
        val j = JSONObject().apply {
            // The offset is omitted when null, and an offset of 60 is sent as "60".
            tzOffset?.let {
                put("tz_offset",        it.toString())
            }
        }

        return j
    }
}
