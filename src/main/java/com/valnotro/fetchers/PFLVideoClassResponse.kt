/*
 * Holds one video class translated from the reply's "class" object; optJSONObject passes null when
 * that key is missing.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.VideoClass

import org.json.JSONObject

class PFLVideoClassResponse : PFLAPIResponse() {
    var videoClass: VideoClass? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.videoClass = translateVideoClassFromDictionary(serverJson.optJSONObject("class"))
    }
}
