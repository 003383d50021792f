/*
 * Parses the past-routines reply into routine sections, an out-of-age-range flag and a badge
 * count.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.RoutineSection
import org.json.JSONObject

class PFLPastRoutinesResponseV2 : PFLAPIResponse() {
    var sections: ArrayList<RoutineSection>? = null
    var childOutsideAgeRange: Boolean = false
    var badgeNumber: Int = 0

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        // optJSONArray returns null for a missing or non-array "sections", and that null is what
        // the translator receives.
        sections = translateRoutinesInSectionsFromResponse(serverJson.optJSONArray("sections"))
        childOutsideAgeRange = populateBoolFromJSON(serverJson, "child_outside_range")
        // A missing or non-numeric "badge_number" leaves the count at 0.
        badgeNumber = serverJson.optInt("badge_number", 0)
    }
}
