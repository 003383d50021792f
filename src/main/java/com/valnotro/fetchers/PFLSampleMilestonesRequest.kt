/*
 * Builds the parameters for a sample-milestones request from a child's optional first name, a
 * gender code and optional birth and original due dates. The overridden fields supply the path,
 * method, auth type and response class name. getParamsObject turns the properties into a
 * JSONObject, formatting dates with the shared serverDateFormatter.
 */
package com.valnotro.fetchers

import com.valnotro.utilities.serverDateFormatter
import org.json.JSONObject
import java.util.Date

class PFLSampleMilestonesRequest : PFLAPIRequest() {
    var childFirstName: String? = null
    var gender: Int = 102
    var birthdate: Date? = null
    var originalDueDate: Date? = null

    override var method = 1
    override var urlPath = "/content/child/new_user_sample_milestones/"
    override var responseClassName = "com.valnotro.fetchers.PFLSampleMilestonesResponse"
    override var authType = 0

    override fun getUrlPathForRequest(): String = urlPath

    /**
     * Null name and dates are left out. Gender is always sent, and as a string, so the default 102
     * goes out as "102".
     */
    override fun getParamsObject(): JSONObject {
            val paramsObject = JSONObject()
            if (childFirstName != null) {
                paramsObject.put("first_name", childFirstName)
            }
            paramsObject.put("gender", gender.toString())
            val format = serverDateFormatter

            if (birthdate != null) {
                paramsObject.put("birthdate_str", format.format(birthdate!!))
            }
            if (originalDueDate != null) {
                paramsObject.put("original_due_date_str", format.format(originalDueDate!!))
            }
            return paramsObject
        }
}
