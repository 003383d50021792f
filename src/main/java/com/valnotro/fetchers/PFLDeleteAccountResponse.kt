/*
 * Reads the delete-user reply into plain fields that callers check once the request has finished.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLDeleteAccountResponse : PFLAPIResponse() {

    var success: Boolean = false
    var errorMessage: String? = null
    var noticeMessage: String? = null
    var showDeviceSettingsButton: Boolean = false

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        success = populateBoolFromJSON(serverJson, "success")
        // optString gives an empty string, not null, when the key is absent, so these two fields
        // end up non-null.
        errorMessage = serverJson.optString("error_message")
        noticeMessage = serverJson.optString("notice_message")
        showDeviceSettingsButton = populateBoolFromJSON(serverJson, "show_device_settings_button")
    }

}
