/*
 * Builds the request that completes a milestone for a child. The ids fill the URL path, and the
 * optional day, photo, comment and time-zone fields go into the params object only when they are
 * set. The response is read by the class named in responseClassName.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLMilestoneCompleteRequest : PFLAPIRequest() {

    override var method = 1
    override var urlPath = "/content/{child_id}/milestones/{milestone_id}/complete/"
    override var responseClassName = "com.valnotro.fetchers.PFLMilestoneCompleteResponse"
    override var authType = 1

    var childId: String? = null
    var milestoneId: String? = null
    var dayString: String? = null
    var photoBase64: String? = null
    var contentType: String = "image/jpeg"
    var comment: String? = null
    var tzOffset: Int? = null

    override fun getUrlPathForRequest(): String {
        return if (childId != null) {
            // Once childId is set, milestoneId must also be set, or !! throws a
            // NullPointerException. For example, childId "7" and milestoneId "3" give
            // "/content/7/milestones/3/complete/".
            urlPath.replace("{child_id}", childId!!).replace("{milestone_id}", milestoneId!!)
        } else {
            urlPath
        }
    }

    override fun getParamsObject() : JSONObject {

        val params = JSONObject()

        if (dayString != null) {
            params.put("day_string", dayString)
        }

        if (photoBase64 != null) {
            params.put("photo_base64", photoBase64)
            // content_type is sent only together with a photo, and it defaults to "image/jpeg".
            params.put("content_type", contentType)
        }

        if (comment != null) {
            params.put("comment", comment)
        }

        if (tzOffset != null) {
            // The offset is sent as a string, so -120 becomes "-120".
            params.put("tz_offset", tzOffset.toString())
        }

        return params
    }
}
