/*
 * Fills the weekly summary from server JSON with a game total and per-category counts, keyed by
 * translated category names.
 */
package com.valnotro.fetchers

import org.json.JSONException
import org.json.JSONObject

class PFLWeeklySummaryResponse : PFLAPIResponse() {
    public var totalGames: Int? = null
    public var gameCountByCategory: HashMap<String, Int>? = null

    @Throws(JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        // optInt returns 0 when the key is missing, so totalGames is not null after this call.
        totalGames = serverJson.optInt("total_games")
        val jsonObj = serverJson.optJSONObject("game_count_by_category")
        // The map is replaced on every call and stays empty when the category object is missing.
        gameCountByCategory = HashMap<String, Int>()

        if (jsonObj != null) {
            jsonObj.keys().forEach { key ->
                val count = jsonObj.getInt(key)
                // A count whose category translates to null is dropped; getInt throws
                // JSONException for a value that is not numeric.
                getTranslatedMilestoneCategory(key)?.let {
                    gameCountByCategory!!.put(it, count)
                }
            }
        }
    }
}
