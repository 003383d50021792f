/*
 * Copies the invite-friends screen texts and share link out of a server JSON object into ten
 * string properties, one snake_case key for each camelCase property.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLGetInviteFriendsInfoResponse : PFLAPIResponse() {

    var title: String? = null
    var prompt: String? = null
    var promptCTA: String? = null
    var fBShareText: String? = null
    var smsShareText: String? = null
    var emailShareText: String? = null
    var emailShareSubject: String? = null
    var otherShareText: String? = null
    var shareLink: String? = null
    var howItWorksText: String? = null

    /**
     * optString turns a missing key into an empty string, so after this runs every property is
     * non-null even though each one starts as null.
     */
    override fun populateUsingJSONObject(serverJson: JSONObject){
        title = serverJson.optString("title")
        prompt = serverJson.optString("prompt")
        promptCTA = serverJson.optString("prompt_cta")
        fBShareText = serverJson.optString("fb_share_text")
        smsShareText = serverJson.optString("sms_share_text")
        emailShareText = serverJson.optString("email_share_text")
        emailShareSubject = serverJson.optString("email_share_subject")
        otherShareText = serverJson.optString("other_share_text")
        shareLink = serverJson.optString("share_link")
        howItWorksText = serverJson.optString("how_it_works_text")

    }
}
