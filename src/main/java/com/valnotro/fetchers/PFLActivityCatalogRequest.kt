/*
 * Describes the authenticated POST for a child's activity catalog. getUrlPathForRequest
 * substitutes childId into the path, and getParamsObject turns tzOffset and the selected
 * CatalogCategory into string-valued body fields.
 */
package com.valnotro.fetchers

import com.android.volley.Request
import com.valnotro.viewmodels.CatalogCategory
import org.json.JSONObject

/****************************************************************************************/
/*** ACTIVITY CATALOG REQUEST *****/
/****************************************************************************************/
class PFLActivityCatalogRequest : PFLAPIRequest() {
    override var urlPath: String = "/content/{child_id}/activity_catalog/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLActivityCatalogResponse"
    override var authType: Int = PFL_AUTH_TYPE_USER
    override var method: Int = Request.Method.POST
    var childId: String? = null
    var tzOffset: Int? = null
    var catalogCategory: CatalogCategory? = null

    override fun getParamsObject(): JSONObject {
        val paramsDict = JSONObject()

        this.tzOffset?.let {
            paramsDict.put("tz_offset", it.toString())
        }

        // Without a category, none of min_age, max_age or child_picks is sent. With one, each age
        // is sent only when non-null, so minAge 6, maxAge null and childPicks true send min_age
        // "6" and child_picks "1".
        catalogCategory?.let {
            it.minAge?.let { minAgeMonths ->
                paramsDict.put("min_age", minAgeMonths.toString())
            }

            it.maxAge?.let { maxAgeMonths ->
                paramsDict.put("max_age", maxAgeMonths.toString())
            }

            // child_picks is always present when a category is set, and a null childPicks counts
            // as "0".
            if(it.childPicks == true) {
                paramsDict.put("child_picks", "1")
            }
            else {
                paramsDict.put("child_picks", "0")
            }
        }

        return paramsDict
    }

    override fun getUrlPathForRequest(): String {
        // Each call fills the placeholder from the current childId; with no childId it stays
        // literal.
        var urlPath = this.urlPath
        childId?.let {
            urlPath = urlPath.replace("{child_id}", it)
        }

        return urlPath
    }
}
