/*
 * Turns the "activities" array of the reply into LightActivity items through the shared helper.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.LightActivity
import org.json.JSONObject

class PFLMilestoneGamesResponse : PFLAPIResponse() {

    var activities: ArrayList<LightActivity>? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {

        activities = translateLightActivitiesFromResponse(serverJson.optJSONArray("activities"))
    }
}
