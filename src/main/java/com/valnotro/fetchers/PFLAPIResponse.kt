package com.valnotro.fetchers

import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

/**
 * For every request, you have to create an unmarshall class to handle the response &
 * put it in here =>  "com.valnotro.fetchers"
 *
 * This is a class for server responses. When we create requests, we have to specify which
 * of these classes should be instantiated based on the request's response. This always
 * parses out a JSON object that the server sends back.
 */
abstract class PFLAPIResponse {
    /**
     * Subclasses need a no-argument constructor: PFLAPIManager creates them by class name with
     * newInstance before calling this.
     */
    @Throws(ParseException::class, JSONException::class)
    abstract fun populateUsingJSONObject(serverJson: JSONObject)
}
