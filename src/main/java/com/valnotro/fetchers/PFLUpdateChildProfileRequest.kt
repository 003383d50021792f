/*
 * Builds an authenticated profile update for one child. The child's ID is put into the URL path,
 * and whichever name, date and time-zone fields are set go into a JSON parameter object. Gender is
 * sent on every call. The server's reply is parsed by the class named in responseClassName.
 */
package com.valnotro.fetchers

import com.valnotro.utilities.serverDateFormatter
import java.util.Date
import org.json.JSONObject

public class PFLUpdateChildProfileRequest : PFLAPIRequest() {
    var childID :String? = null
    var childFirstName : String? = null
    var childLastName : String? = null
    var gender : Int = 102
    var birthdate : Date? = null
    var originalDueDate : Date? = null
    var tzOffset :Int? = null

    override var method :Int = 1
    override var urlPath :String = "/content/{child_id}/profile/"
    override var responseClassName :String = "com.valnotro.fetchers.PFLUpdateChildProfileResponse"
    override var authType :Int = 1

    public override fun getUrlPathForRequest() : String {
        var urlPath = this.urlPath
        if (childID != null) {
            // Every "{child_id}" occurrence is replaced, so for childID "c42" the path becomes
            // "/content/c42/profile/". When childID is null, the placeholder stays in the path
            // unchanged.
            urlPath = this.urlPath.replace("{child_id}", childID!!)
        }
        return urlPath
    }

    public override fun getParamsObject() : JSONObject {
        val params = JSONObject()
        if (childFirstName != null) {
            params.put("first_name", childFirstName!!)
        }
        if (childLastName != null) {
            params.put("last_name", childLastName!!)
        }
        params.put("gender", gender)
        if (birthdate != null) {
            params.put("child_birthdate_str", serverDateFormatter.format(birthdate!!))
        }
        if (originalDueDate != null) {
            params.put("child_original_due_date_str", serverDateFormatter.format(originalDueDate!!))
        }
        if (tzOffset != null) {
            params.put("tz_offset", "${tzOffset!!}")
        }
        return params
    }
}
