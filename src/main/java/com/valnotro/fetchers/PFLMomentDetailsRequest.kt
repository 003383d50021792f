/*
 * Describes the request for one moment's details. The child and moment ids fill the path, and an
 * optional time-zone offset is sent as a parameter.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLMomentDetailsRequest : PFLAPIRequest() {

    override var method = 0
    override var urlPath = "/content/{child_id}/moment/{moment_id}/details/"
    override var responseClassName = "com.valnotro.fetchers.PFLMomentDetailsResponse"
    override var authType = 1

    var childId: String? = null
    var momentId: String? = null
    var tzOffset: Int? = null

    /**
     * Each call fills the placeholders from the current ids. Each id is replaced on its own.
     */
    override fun getUrlPathForRequest(): String {
        // The local copy shadows the property, so the template is never changed and later calls
        // can still fill it. For example, childId "5" with a null momentId gives
        // "/content/5/moment/{moment_id}/details/".
        var urlPath = urlPath

        if (childId != null) {
            urlPath = urlPath.replace("{child_id}", childId!!)
        }

        if (momentId != null) {
            urlPath = urlPath.replace("{moment_id}", momentId!!)
        }
        return urlPath
    }

    override fun getParamsObject(): JSONObject {
        val params = JSONObject()

        if (tzOffset != null) {
            // The offset is written as a string, and only when it is non-null.
            params.put("tz_offset", tzOffset.toString())
        }

        return params
    }
}
