/*
 * Describes the authenticated GET request for one child's weekly summary: childId fills the path,
 * and an optional tzOffset becomes a string parameter that the wrapper puts into the query string.
 */
package com.valnotro.fetchers

import com.android.volley.Request

import org.json.JSONObject

class PFLWeeklySummaryRequest : PFLAPIRequest() {
    override var responseClassName = "com.valnotro.fetchers.PFLWeeklySummaryResponse"
    override var authType = 1

    override var urlPath = "/content/{child_id}/weekly_summary/"

    /**
     * With childId "42" the path becomes "/content/42/weekly_summary/"; with null childId the
     * placeholder stays as written.
     */
    override fun getUrlPathForRequest(): String = if (childId != null) urlPath.replace("{child_id}", childId!!) else urlPath

    override var method = Request.Method.GET

    public var childId: String? = null
    public var tzOffset: Int? = null

    override fun getParamsObject(): org.json.JSONObject {
            val obj = JSONObject()
            tzOffset?.let {
                obj.put("tz_offset", it.toString())
            }
            return obj
        }
}
