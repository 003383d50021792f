/*
 * Accepts the track-context reply but reads nothing from its JSON.
 */
package com.valnotro.fetchers

import org.json.JSONObject

public class PFLUserAppContextResponse : PFLAPIResponse() {
    public override fun populateUsingJSONObject(serverJson: JSONObject) {
    }
}
