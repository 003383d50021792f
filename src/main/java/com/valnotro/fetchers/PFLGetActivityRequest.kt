/*
 * Builds the request for a single activity: the activity id goes into the path, and the child id,
 * when set, is sent as a parameter.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetActivityRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/activity/{activity_id}/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLGetActivityResponse"
    override var method: Int = 0
    override var authType: Int = 1

    var childId: String? = null
    var activityId: String? = null


    override fun getUrlPathForRequest(): String {
        val activityId1 = activityId
        // An activityId of "a7" gives "/content/activity/a7/"; a null id leaves "{activity_id}" in
        // the path as it is.
        return if (activityId1 != null) urlPath.replace("{activity_id}", activityId1) else urlPath
    }

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()

        val childId1 = childId
        if (childId1 != null) {
            params.put("child_id", childId1)
        }

        return params
    }

}
