/*
 * Turns the server's "sections" array into FeedSection view models for the routine feed. Each
 * entry gets its title and subtitle, then its section_type string picks a numeric type code and
 * decides which extra fields are read. Tips and routine cards are decoded by helpers inherited
 * from PFLAPIResponse.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.FeedPromo
import com.valnotro.viewmodels.FeedSection
import java.text.ParseException
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class PFLGetRoutineResponseV3 : PFLAPIResponse() { // Feed Sections

    var feedSections: ArrayList<FeedSection>? = null

    /**
     * Expects a "sections" array to be present; optJSONArray returns null when it is absent, and
     * calling length() on that null throws.
     */
    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {

        val sections = serverJson.optJSONArray("sections")
        // A fresh list is assigned on every call, so populating again does not append to earlier
        // sections.
        feedSections = ArrayList()

        // Translate feed sections; unknown section types are skipped
        for (i in 0..sections.length() - 1) {
            val sectionInfo = sections.optJSONObject(i)
            val fs = FeedSection()
            fs.title = sectionInfo.optString("section_title")
            fs.subtitle = sectionInfo.optString("section_subtitle")
            val type = sectionInfo.optString("section_type")
            // Type codes follow the order of the branches: tip 1, routine 2, invite 3, promo 4,
            // planning ahead 5.
            if (type == "section_type_tip") {
                fs.type = 1
                fs.tip = populateTipFromJSON(sectionInfo.optJSONObject("tip_of_week"))
            } else if (type == "section_type_routine") {
                fs.type = 2
                fs.routineID = sectionInfo.optString("routine_id")
                fs.cards = getCardsFromRoutineResponse(sectionInfo.optJSONArray("cards"))
            } else if (type == "section_type_invite") {
                fs.type = 3
                fs.inviteText = sectionInfo.optString("invite_text")
                fs.inviteTitle = sectionInfo.optString("invite_title")
            } else if (type == "section_type_promo") {
                // For example, "section_type_promo" yields type 4 with a FeedPromo filled from the
                // four promo_ keys.
                fs.type = 4
                val promo = FeedPromo()
                promo.title = sectionInfo.optString("promo_title")
                promo.text = sectionInfo.optString("promo_text")
                promo.imageUrl = sectionInfo.optString("promo_image_url")
                promo.linkPath = sectionInfo.optString("promo_link_path")
                fs.promo = promo
            } else if (type == "section_type_planning_ahead") {
                fs.type = 5
                fs.planningText = sectionInfo.optString("planning_text")
                fs.planningImageUrl = sectionInfo.optString("planning_image_url")
                fs.planningUrl = sectionInfo.optString("planning_url")
            } else {
                continue
            }

            feedSections!!.add(fs)
        }
    }
}
