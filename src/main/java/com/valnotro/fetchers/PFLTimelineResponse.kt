/*
 * Turns the server's "moments" array into Moment objects through the inherited
 * populateMomentFromJSON and records the next page key.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Moment
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

class PFLTimelineResponse : PFLAPIResponse() {
    var nextPageKey: String? = null
    var moments: ArrayList<Moment>? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        val momentsArray = serverJson.optJSONArray("moments")
        // The list is created before the null check, so a missing array leaves an empty list
        // rather than null.
        moments = ArrayList()
        if (momentsArray != null) {
            val length = momentsArray.length()
            for (momentArrayIndex in 0 until length) {
                val momentObject = momentsArray.getJSONObject(momentArrayIndex)
                val currentMoment = populateMomentFromJSON(momentObject)
                // Entries that populateMomentFromJSON returns as null are dropped, so the list can
                // be shorter than the array.
                if (currentMoment != null) {
                    moments!!.add(currentMoment)
                }
            }
        }
        // optString yields an empty string when the key is absent, so nextPageKey is non-null
        // after parsing.
        nextPageKey = serverJson.optString("next_page_key")
    }
}
