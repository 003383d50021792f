/*
 * Describes a request for one child's stage activities. The child id is written into the URL path,
 * and the offset, stage id, category title and activity ids go into JSON params. Every filter is
 * optional, and null ones are omitted.
 */
package com.valnotro.fetchers

import org.json.JSONArray
import org.json.JSONObject

class PFLStageActivitiesRequest : PFLAPIRequest() {
    var childId: String? = null

    var tzOffset: Int? = null
    var stageId: String? = null
    var categoryTitle: String? = null
    var activityIds: ArrayList<String>? = null

    override var method = 1
    override var urlPath = "/content/{child_id}/stage_activities/"
    override var responseClassName = "com.valnotro.fetchers.PFLStageActivitiesResponse"
    override var authType = 1

    /**
     * Replaces the {child_id} placeholder, so id "abc" gives /content/abc/stage_activities/.
     * Without an id the placeholder text stays in the path.
     */
    override fun getUrlPathForRequest(): String {
            if (childId != null) {
                return urlPath.replace("{child_id}", childId!!)
            }
            return urlPath
        }

    override fun getParamsObject(): JSONObject {
            val paramsObject = JSONObject()
            // The offset is sent as text, so -300 becomes "-300".
            if (tzOffset != null) {
                paramsObject.put("tz_offset", tzOffset!!.toString())
            }
            if (stageId != null) {
                paramsObject.put("stage_id", stageId)
            }
            if (categoryTitle != null) {
                paramsObject.put("category_title", categoryTitle!!)
            }
            // An empty list is skipped just like null. Otherwise the ids are packed into a JSON
            // array and sent as its string form, so ids a and b become the text ["a","b"] rather
            // than a nested array.
            if (activityIds != null) {
                if (activityIds!!.size > 0) {
                    val array = JSONArray()
                    for (activityId in activityIds!!) {
                        array.put(activityId)
                    }
                    paramsObject.put("activity_ids", array.toString())
                }
            }
            return paramsObject
        }
}
