/*
 * Turns the reply for one activity into an Activity through the inherited translator.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.Activity
import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

class PFLGetActivityResponse : PFLAPIResponse() {
    var activity: Activity? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        // optJSONObject returns null when "activity" is missing or is not an object, and that null
        // is passed on to the translator.
        activity = translateActivityFromResponse(serverJson.optJSONObject("activity"))
    }

}
