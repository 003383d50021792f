/*
 * Describes the routine request for one child: the path template is filled with the child ID, and
 * only the optional fields that were set become parameters, with the reply built as
 * PFLGetRoutineResponseV3.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetRoutineRequestV3 : PFLAPIRequest() {

    override var method: Int = 0
    override var urlPath: String = "/content/v3/{child_id}/routine/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLGetRoutineResponseV3"
    override var authType: Int = 1

    var childID: String? = null
    var tzOffset: Int? = null
    var dateOverride: String? = null
    var routineJson: JSONObject? = null

    /**
     * The local copy shadows the property, so the template keeps its placeholder across calls;
     * childID "42" gives "/content/v3/42/routine/", while a null childID leaves the placeholder in
     * the path.
     */
    override fun getUrlPathForRequest(): String {
        var urlPath = urlPath
        if (childID != null) {
            urlPath = urlPath.replace("{child_id}", childID!!, false)
        }
        return urlPath
    }

    override fun getParamsObject(): JSONObject {
            val ret = JSONObject()
            if (tzOffset != null) {
                ret.put("tz_offset", tzOffset!!.toString())
            }
            if (dateOverride != null) {
                ret.put("date_override", dateOverride)
            }
            if (routineJson != null) {
                ret.put("new_user_routine_json", routineJson)
            }
            return ret
        }
}
