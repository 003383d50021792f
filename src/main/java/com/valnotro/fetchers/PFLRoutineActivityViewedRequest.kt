/*
 * Builds the request that marks a routine activity as viewed. The activity id fills the path, and
 * the child and routine ids go into the parameters when set.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLRoutineActivityViewedRequest: PFLAPIRequest() {
    var childId:String?         = null
    var activityId: String?     = null
    var routineId: String?      = null

    override var method: Int                = 1
    override var urlPath: String            = "/content/activity/{activity_id}/viewed/"
    override var responseClassName: String  = "com.valnotro.fetchers.PFLRoutineActivityViewedResponse"
    override var authType: Int              = 1

    override fun getUrlPathForRequest(): String {
        // A null activityId leaves the "{activity_id}" placeholder in the returned path.
        val str = activityId?.let {
            urlPath.replace("{activity_id}", it)
        } ?: urlPath

        return str
    }

    override fun getParamsObject(): JSONObject {
        return JSONObject().apply {
            // Null ids are left out of the parameters rather than sent as null values.
            childId?.let {
                put("child_id",         it)
            }
            routineId?.let {
                put("routine_id",       it)
            }
        }
    }
}
