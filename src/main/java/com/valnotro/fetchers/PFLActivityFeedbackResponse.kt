/*
 * Reads the feedback reply: whether the moment was updated, the completed-activity details through
 * an inherited helper, and an error message.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.CompletedActivityInfo
import org.json.JSONObject

class PFLActivityFeedbackResponse : PFLAPIResponse() {
    var completedInfo: CompletedActivityInfo? = null
    var momentUpdated: Boolean = false
    var errorMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        momentUpdated = populateBoolFromJSON(serverJson, "moment_updated")
        completedInfo = populateCompletedInfoFromJson(
            serverJson.optJSONObject("completed_info")
        )
        // With no fallback, a missing key gives an empty string, not null.
        errorMessage = serverJson.optString("error_message")
    }
}
