/*
 * Describes a request for the games of one milestone. The path needs both ids, and the request has
 * no body parameters.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLMilestoneGamesRequest : PFLAPIRequest() {

    override var method = 0
    override var urlPath = "/content/{child_id}/milestones/{milestone_id}/games/"
    override var responseClassName = "com.valnotro.fetchers.PFLMilestoneGamesResponse"
    override var authType = 1

    var childId: String? = null
    var milestoneId: String? = null

    override fun getUrlPathForRequest(): String {
        return if (childId != null) {
            // A set childId with a null milestoneId throws a NullPointerException at the !!.
            urlPath.replace("{child_id}", childId!!).replace("{milestone_id}", milestoneId!!)
        } else {
            urlPath
        }
    }

    override fun getParamsObject(): JSONObject {
        // An empty object is returned, so no parameters are sent.
        return JSONObject()
    }
}
