/*
 * Builds a request to the coming-soon video class notify endpoint for a child. The child id fills
 * the path, while the time-zone offset and the video id travel in the parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLNotifyComingSoonVideoClassRequest : PFLAPIRequest() {
    var childId: String?            = null
    var tzOffset: Int?              = null
    var videoId: String?            = null

    override var method: Int                = 1
    override var urlPath: String            = "/content/{child_id}/notify_coming_soon_video_class/"
    override var responseClassName: String  = "com.valnotro.fetchers.PFLNotifyComingSoonVideoClassResponse"
    override var authType: Int              = 1

    /**
     * Each call fills the placeholder from the current childId.
     */
    override fun getUrlPathForRequest(): String {
        // The local copy shadows the property, so the stored template keeps its placeholder and a
        // later call with a different childId still gets substituted.
        var urlPath = urlPath
        childId?.let {
            urlPath = urlPath.replace("{child_id}", it)
        }

        return urlPath
    }

    override fun getParamsObject(): JSONObject {
        return JSONObject().apply {
            // Null fields are left out. The offset is sent as text, so -300 becomes "-300", and
            // the video id goes under the key "class_id".
            tzOffset?.let {
                put("tz_offset",        it.toString())
            }
            videoId?.let {
                put("class_id",         it)
            }
        }
    }
}
