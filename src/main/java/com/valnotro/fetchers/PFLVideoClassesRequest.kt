/*
 * Builds the request for a child's list of video classes; childId fills the path and tzOffset is
 * the only parameter.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLVideoClassesRequest : PFLAPIRequest(){
    override var method: Int = 0
    override var urlPath: String = "/content/{child_id}/video_classes/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLVideoClassesResponse"
    override var authType: Int = 1

    // Parameters
    var childId: String? = null
    var tzOffset: Int? = null

    /**
     * The replacement is saved into urlPath, so later calls return the already filled path.
     */
    override fun getUrlPathForRequest(): String {
        if (childId != null) {
            urlPath = urlPath.replace("{child_id}", childId.orEmpty())
        }
        return urlPath

    }

    override fun getParamsObject(): JSONObject {
        val obj = JSONObject()
        if (tzOffset != null){
            // The offset is sent as text, so -300 becomes "-300".
            obj.put("tz_offset", this.tzOffset.toString())
        }
        return obj
    }
}
