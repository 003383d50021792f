/*
 * Describes the request for a child's milestone list. Only the child id goes into the path, and an
 * optional time-zone offset is sent as a parameter.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLMilestonesListRequest : PFLAPIRequest() {

    override var method = 0
    override var urlPath = "/content/v2/{child_id}/milestones/"
    override var responseClassName = "com.valnotro.fetchers.PFLMilestonesListResponse"
    override var authType = 1

    var childId: String? = null
    var tzOffset: Int? = null

    override fun getUrlPathForRequest(): String {
        return if (childId != null) {
            // For example, childId "5" gives "/content/v2/5/milestones/". With a null childId, the
            // placeholder stays in the path.
            urlPath.replace("{child_id}", childId!!)
        } else {
            urlPath
        }
    }

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()

        if (tzOffset != null) {
            // The offset is added only when set, and it is sent as text.
            params.put("tz_offset", tzOffset.toString())
        }

        return params
    }
}
