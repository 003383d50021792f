/*
 * Builds the report that a child played a video: childId fills the path, and the body carries the
 * time zone offset, the video id and a paywall flag.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLVideoPlayedRequest : PFLAPIRequest(){
    override var method: Int = 1
    override var urlPath: String = "/content/{child_id}/video_played/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLVideoPlayedResponse"
    override var authType: Int = 1

    // Parameters
    var childId: String? = null
    var tzOffset: Int? = null
    var videoId: String? = null
    /**
     * Defaults to true, so callers that never set it report "1".
     */
    var sawPaywall: Boolean = true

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
            obj.put("video_id", this.videoId)
        }
        // The flag is always sent, as the text "1" or "0" rather than a JSON boolean.
        if (sawPaywall) {
            obj.put("saw_paywall", "1")
        } else {
            obj.put("saw_paywall", "0")
        }
        return obj
    }
}
