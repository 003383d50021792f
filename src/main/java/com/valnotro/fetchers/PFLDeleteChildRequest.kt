/*
 * Builds the request that deletes one child profile: the child id is put into the path, and the
 * only parameter is the optional time zone offset.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeleteChildRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/{child_id}/delete/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLDeleteChildResponse"
    override var method: Int = 1
    override var authType: Int = 1

    var childId: String? = null
    var tzOffset: Int? = null


    override fun getUrlPathForRequest(): String {
        val child_id1 = childId
        // With childId "42" the path becomes "/content/42/delete/"; if childId is null, the
        // "{child_id}" placeholder stays in the path.
        return if (child_id1 != null) urlPath.replace("{child_id}", child_id1) else urlPath
    }

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        val tzOffset1 = tzOffset
        if (tzOffset1 != null) {
            params.put("tz_offset", tzOffset1.toString())
        }
        return params
    }

}
