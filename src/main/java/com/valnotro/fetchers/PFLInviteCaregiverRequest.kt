/*
 * Sends a caregiver invitation to a fixed path; each optional field that was set becomes one
 * string parameter, and unset fields are left out rather than sent as empty.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLInviteCaregiverRequest : PFLAPIRequest() {

    override var method: Int = 1
    override var urlPath: String = "/content/user/invite/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLInviteCaregiverResponse"
    override var authType: Int = 1

    var inviteeEmail: String? = null
    var inviteeName: String? = null
    /**
     * Passed through unchanged as a single string, with no splitting or joining here.
     */
    var childIds: String? = null
    var relationship: Int? = null
    var resend: Boolean? = null

    override fun getUrlPathForRequest(): String {
        return urlPath
    }

    override fun getParamsObject(): JSONObject {
            val ret = JSONObject()
            if (inviteeEmail != null) {
                ret.put("invitee_email", inviteeEmail)
            }
            if (inviteeName != null) {
                ret.put("invitee_name", inviteeName)
            }
            if (childIds != null) {
                ret.put("child_ids", childIds)
            }
            if (relationship != null) {
                ret.put("relationship", relationship!!.toString())
            }
            // The nullable Boolean has three outcomes: true sends "1", false sends "0", and null
            // leaves out the resend key.
            if (resend != null) {
                if (resend!!) {
                    ret.put("resend", "1")
                } else {
                    ret.put("resend", "0")
                }
            }
            return ret
        }

}
