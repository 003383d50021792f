/*
 * Copies the JSON reply to the create-or-login-with-child call into plain properties. Invite
 * details are copied only when the reply carries an invite_info object.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile

import java.text.ParseException

import org.json.JSONException
import org.json.JSONObject

class PFLCreateAccountOrLoginWithChildResponse : PFLAPIResponse() {
    var loginSuccess: Boolean = false
    var errorMessage: String? = null
    var userProfile: UserProfile? = null
    var childProfile: ChildProfile? = null
    var subjectLine: String? = null
    var childName: String? = null
    var inviteId: String? = null

    @Throws(ParseException::class, JSONException::class)
    override fun populateUsingJSONObject(serverJson: JSONObject) {
        loginSuccess = populateBoolFromJSON(serverJson, "login_success")
        // optString gives an empty string, not null, when error_msg is missing, so errorMessage is
        // "" after such a reply.
        errorMessage = serverJson.optString("error_msg")
        userProfile = populateUserProfileFromJSON(serverJson, "user_profile")
        childProfile = populateChildProfileFromJSON(serverJson.optJSONObject("child_profile"))
        val inviteInfo = serverJson.optJSONObject("invite_info")
        // Without invite_info the three invite properties keep their earlier values, which are
        // null on a fresh instance.
        if (inviteInfo != null) {
            subjectLine = inviteInfo.optString("invite_subject_line")
            childName = inviteInfo.optString("invite_child_name")
            inviteId = inviteInfo.optString("invite_id")
        }
    }
}
