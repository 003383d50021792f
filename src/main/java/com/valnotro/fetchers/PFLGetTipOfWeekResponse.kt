/*
 * Reads the week's tip and a list of titled activity sections from the server JSON, using helpers
 * inherited from PFLAPIResponse to decode the tip and each section's activities.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Tip
import com.valnotro.viewmodels.TipActivitySection
import java.text.ParseException
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/*
    This class defines the response for PFLGetTipOfWeekRequest
*/
class PFLGetTipOfWeekResponse : PFLAPIResponse() {

    var tip: Tip? = null
    var sections: ArrayList<TipActivitySection>? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {

        tip = populateTipFromJSON(serverJson.optJSONObject("tip_of_week"))

        // Like the routine feed, this expects a "sections" array to be present; an empty array
        // leaves sections as an empty list.
        val sectionsArr = serverJson.optJSONArray("sections")
        val tasSections = ArrayList<TipActivitySection>()
        for (i in 0..sectionsArr.length() - 1) {
            val sectionInfo = sectionsArr.optJSONObject(i)
            val tas = TipActivitySection()
            tas.title = sectionInfo.optString("section_title")
            tas.activities = translateLightActivitiesFromResponse(sectionInfo.optJSONArray("section_activities"))
            tasSections.add(tas)
        }
        // Assigned only after the loop completes, so a failure partway through leaves the earlier
        // value in place.
        sections = tasSections

    }

}
