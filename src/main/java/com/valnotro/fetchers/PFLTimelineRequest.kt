/*
 * Describes a timeline request for one child. The child id fills the URL path, while an optional
 * page key and limit become JSON params, each omitted when null.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLTimelineRequest : PFLAPIRequest() {
    var childId: String? = null
    var pageKey: String? = null
    var limit: Int? = null

    override var method = 0
    override var urlPath = "/content/{child_id}/timeline/"
    override var responseClassName = "com.valnotro.fetchers.PFLTimelineResponse"
    override var authType = 1

    /**
     * Same substitution as the other child routes: without a childId the literal {child_id}
     * remains.
     */
    override fun getUrlPathForRequest(): String {
            if (childId != null) {
                return urlPath.replace("{child_id}", childId!!)
            }
            return urlPath
        }

    override fun getParamsObject(): JSONObject {
            val paramsObject = JSONObject()
            if (pageKey != null) {
                paramsObject.put("page_key", pageKey)
            }
            // The limit is sent as text, for example 20 as "20".
            if (limit != null) {
                paramsObject.put("limit", limit!!.toString())
            }
            return paramsObject
        }
}
