/*
 * Parses the milestone list reply. It reads two maps of milestone lists, one for current and one
 * for upcoming milestones, a flat list of featured milestones, and the title and text for the
 * empty state. The shared helpers do the JSON translation.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Milestone
import org.json.JSONObject

class PFLMilestonesListResponse : PFLAPIResponse() {

    var currentMilestones: HashMap<String, ArrayList<Milestone>>? = null
    var upcomingMilestones: HashMap<String, ArrayList<Milestone>>? = null
    var featuredMilestones: ArrayList<Milestone>? = null
    var noMilestonesTitle: String? = null
    var noMilestonesText: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {

        currentMilestones =
            populateMilestoneDictionaryFromJSON(serverJson.optJSONObject("current_milestones"))

        upcomingMilestones =
            populateMilestoneDictionaryFromJSON(serverJson.optJSONObject("upcoming_milestones"))

        featuredMilestones =
            translateMilestonesFromResponse(serverJson.optJSONArray("featured_milestones"))

        // optString yields an empty string when a key is missing, so both texts are non-null after
        // parsing.
        noMilestonesTitle = serverJson.optString("no_milestones_title")

        noMilestonesText = serverJson.optString("no_milestones_text")
    }
}
