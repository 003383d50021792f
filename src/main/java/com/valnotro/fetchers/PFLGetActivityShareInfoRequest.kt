/*
 * Builds the request for an activity's share information: the activity id is put into the path,
 * and the optional child id and time zone offset become parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetActivityShareInfoRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/activity/{activity_id}/get_share_info/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLGetActivityShareInfoResponse"
    override var method: Int = 0
    override var authType: Int = 1

    var activityId: String? = null
    var childId: String? = null
    var tzOffset: Int? = null


    override fun getUrlPathForRequest(): String {
        val activityId1 = activityId
        return if (activityId1 != null) urlPath.replace("{activity_id}", activityId1) else urlPath
    }

    /**
     * Only fields that are set are added, so with childId "c1" and tzOffset null the object is
     * {"child_id":"c1"}; when the offset is present, it is sent as a string.
     */
    override fun getParamsObject(): JSONObject {
        val params = JSONObject()

        val childId1 = childId
        if (childId1 != null) {
            params.put("child_id", childId1)
        }

        val tzOffset1 = tzOffset
        if (tzOffset1 != null) {
            params.put("tz_offset", tzOffset1.toString())
        }

        return params
    }
}
