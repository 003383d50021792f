/*
 * Fills sections from the server's "sections" array via the inherited
 * translateLightActivitiesInSectionsFromArray. The array is null if the key is missing, and parse
 * or JSON errors propagate as declared.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.StageActivitySection
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

class PFLStageActivitiesResponse : PFLAPIResponse() {
    var sections: ArrayList<StageActivitySection>? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        val sectionsArray = serverJson.optJSONArray("sections")
        sections = translateLightActivitiesInSectionsFromArray(sectionsArray)
    }
}
