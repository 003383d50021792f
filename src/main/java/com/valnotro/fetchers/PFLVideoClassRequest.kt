/*
 * Builds the request for a single video class: childId fills the path, and tzOffset and videoId
 * become parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLVideoClassRequest : PFLAPIRequest(){
    override var method: Int = 0
    override var urlPath: String = "/content/{child_id}/video_class/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLVideoClassResponse"
    override var authType: Int = 1

    // Parameters
    var childId: String? = null
    var tzOffset: Int? = null
    var videoId: String? = null

    /**
     * The filled path is written back into urlPath, so later calls return it unchanged; a null
     * childId leaves the literal placeholder in place.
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
            obj.put("tz_offset", this.tzOffset.toString())
        }
        if (videoId != null) {
            // The video id goes out under the key class_id, not video_id.
            obj.put("class_id", this.videoId)
        }
        return obj
    }
}
