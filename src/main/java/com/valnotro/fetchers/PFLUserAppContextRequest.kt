/*
 * Builds an authenticated report of the user's app context. The branch-prefixed attribution
 * fields, the time-zone offset and the country code are copied into the request under server key
 * names, and four notification flags are added on every call. Each optional field is written only
 * when it is non-null, so unset values are left out rather than sent as JSON null.
 */
package com.valnotro.fetchers

import org.json.JSONArray
import org.json.JSONObject

public class PFLUserAppContextRequest : PFLAPIRequest() {
    var branchChannel : String? = null
    var branchCampaign : String? = null
    var branchFeature : String? = null
    var branchReferringLink :String? = null
    var branchIsFirstSession :Int? = null
    /**
     * Tags are held as a JSONArray and nested in the parameters as an array, unlike the string
     * fields.
     */
    var branchTags : JSONArray? = null
    var branchAdFormat : String? = null
    var branchCampaignId : String? = null
    val notificationsEnabled :Boolean = true
    val soundAllowed :Boolean = true
    val badgeAllowed :Boolean = true
    val alertAllowed :Boolean = true
    var tzOffset :Int? = null
    var countryCode :String? = null

    override var method :Int = 1
    override var urlPath :String = "/content/user/track_user_app_context/"
    override var responseClassName :String = "com.valnotro.fetchers.PFLUserAppContextResponse"
    override var authType :Int = 1

    public override fun getUrlPathForRequest() : String {
        val urlPath = this.urlPath
        return urlPath
    }

    public override fun getParamsObject() : JSONObject {
        val params = JSONObject()
        // Each branch-prefixed property maps to a key without the prefix; for example,
        // branchChannel goes under channel.
        if (branchChannel != null) {
            params.put("channel", branchChannel!!)
        }
        if (branchCampaign != null) {
            params.put("campaign", branchCampaign!!)
        }
        if (branchFeature != null) {
            params.put("feature", branchFeature!!)
        }
        if (branchReferringLink != null) {
            params.put("referring_link", branchReferringLink!!)
        }
        if (branchIsFirstSession != null) {
            // The first-session value is sent as text, so 1 becomes "1".
            params.put("is_first_session", "${branchIsFirstSession!!}")
        }
        if (branchTags != null) {
            params.put("tags", branchTags!!)
        }
        if (branchAdFormat != null) {
            params.put("ad_format", branchAdFormat!!)
        }
        if (branchCampaignId != null) {
            params.put("campaign_id", branchCampaignId!!)
        }
        if (tzOffset != null) {
            params.put("tz_offset", "${tzOffset!!}")
        }
        if (countryCode != null) {
            params.put("locale_country_code", countryCode!!)
        }
        // These four keys are added on every call with the fixed string value "1".
        params.put("notifications_enabled", "1")
        params.put("sound_allowed", "1")
        params.put("badge_allowed", "1")
        params.put("alert_allowed", "1")

        return params
    }
}
