/*
 * Reply to the push-token request; nothing is read from the server JSON.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLSetPushTokenResponse : PFLAPIResponse() {
    override fun populateUsingJSONObject(serverJson: JSONObject) {}
}
