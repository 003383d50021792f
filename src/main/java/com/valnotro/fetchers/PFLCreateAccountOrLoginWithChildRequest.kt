/*
 * Describes one POST call that creates or logs in a user together with a first child profile.
 * Callers set the public properties, then getParamsObject flattens them into a JSON body, leaving
 * out each nullable property that is still null. The reply is parsed by the class named in
 * responseClassName.
 */
package com.valnotro.fetchers

import com.android.volley.Request
import com.valnotro.utilities.serverDateFormatter

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class PFLCreateAccountOrLoginWithChildRequest : PFLAPIRequest() {
    var emailAddress: String? = null
    var firstName : String? = null
    var lastName : String? = null
    var providerID: String? = null
    var provider: Int = 0
    var childFirstName : String? = null
    var childLastName : String? = null
    /**
     * Default child gender code; getParamsObject always sends it under child_gender, so it goes
     * out even when the caller never sets it.
     */
    var gender: Int = 102
    var birthdate: Date? = null
    var originalDueDate: Date? = null
    var tzOffset : Int? = null
    var countryCode : String? = null
    var childPhotoBase64: String? = null
    var signUpMethod : String? = null
    var branchChannel : String? = null
    var branchCampaign : String? = null
    var branchReferringLink: String? = null
    var branchFeature: String? = null
    var branchIsFirstSession: Int = 0

    override var method: Int = Request.Method.POST

    override var urlPath: String = "/content/user/create_or_login_user_with_child/"

    /**
     * Builds the body in a fixed key order: provider, child_gender and is_first_session are put
     * unconditionally, every other key only when its property is non-null, so an untouched request
     * sends just those three.
     */
    override fun getParamsObject(): JSONObject {
        val params = JSONObject()
        if (emailAddress != null) {
            params.put("email", emailAddress)
        }
        if (firstName != null) {
            params.put("first_name", firstName)
        }
        if (lastName != null) {
            params.put("last_name", lastName)
        }
        if (providerID != null) {
            params.put("provider_id", providerID)
        }
        params.put("provider", provider)
        if (childFirstName != null) {
            params.put("child_first_name", childFirstName)
        }
        if (childLastName != null) {
            params.put("child_last_name", childLastName)
        }
        params.put("child_gender", gender)
        // Both dates pass through the shared serverDateFormatter, so the server receives formatted
        // text rather than a timestamp.
        if (birthdate != null) {
            params.put("child_birthdate_str", serverDateFormatter.format(birthdate))
        }
        if (originalDueDate != null) {
            params.put("child_original_due_date_str", serverDateFormatter.format(originalDueDate))
        }
        // Sent as decimal text, e.g. -300 becomes "-300".
        if (tzOffset != null) {
            params.put("tz_offset", tzOffset.toString())
        }
        if (countryCode != null) {
            params.put("country_code", countryCode)
        }
        if (childPhotoBase64 != null) {
            params.put("child_photo_base64", childPhotoBase64);
        }
        if (signUpMethod != null) {
            params.put("sign_up_method", signUpMethod)
        }
        if (branchChannel != null) {
            params.put("channel", branchChannel)
        }
        if (branchCampaign != null) {
            params.put("campaign", branchCampaign)
        }
        if (branchFeature != null) {
            params.put("feature", branchFeature)
        }
        if (branchReferringLink != null) {
            params.put("referring_link", branchReferringLink)
        }
        // Written as text, so the default 0 goes out as "0" rather than a JSON number.
        params.put("is_first_session", branchIsFirstSession.toString())
        // branchTags is a JSONArray, so tags is nested as an array inside the body.
        if (branchTags != null) {
            params.put("tags", branchTags)
        }
        if (branchAdFormat != null) {
            params.put("ad_format", branchAdFormat)
        }
        if (branchCampaignId != null) {
            params.put("campaign_id", branchCampaignId)
        }
        return params
    }

    /**
     * These properties are declared after getParamsObject but are ordinary members, so values set
     * on them are still read when the body is built.
     */
    var branchTags: JSONArray? = null
    var branchAdFormat: String? = null
    var branchCampaignId: String? = null

    override var responseClassName: String = PFLCreateAccountOrLoginWithChildResponse::class.java.canonicalName!!

    override var authType: Int = 1
}
