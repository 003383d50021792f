/*
 * Builds the feedback request for one activity. The activity id is put into the URL path, and
 * getParamsObject turns the other fields into string-valued parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLActivityFeedbackRequest : PFLAPIRequest() {
    var childId: String? = null
    var activityId: String? = null
    // Rating value: 100, 101 and 102 are sent to the server as 1, 2 and 3
    var feedback: Int = 101
    var comment: String? = null
    var tzOffset: Int? = null
    var dateOverride: String? = null

    override var urlPath: String = "/content/activity/{activity_id}/feedback/"
    /**
     * If activityId is null, the path is returned with the literal {activity_id} placeholder still
     * in it.
     */
    override fun getUrlPathForRequest(): String = activityId?.let { urlPath.replace("{activity_id}", it) } ?: urlPath
    override var method: Int = 1
    override var responseClassName: String = "com.valnotro.fetchers.PFLActivityFeedbackResponse"
    override var authType: Int = 1

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        // Null optional fields are skipped, so their keys are left out of the parameters rather
        // than sent as null.
        childId?.let { params.put("child_id", it) }

        // Map the rating value to the server-side digit:
        // 100 → "1", 102 → "3", anything else → "2"
        val feedbackValue = when (feedback) {
            100  -> 1
            101  -> 2
            102  -> 3
            else -> 2
        }
        // The digit is sent as a string, not a number, and tz_offset below is turned into a string
        // the same way.
        params.put("feedback", feedbackValue.toString())

        comment?.let { params.put("comment", it) }
        tzOffset?.let { params.put("tz_offset", it.toString()) }
        dateOverride?.let { params.put("date_override", it) }
        return params
    }
}
