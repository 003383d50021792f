package com.valnotro.fetchers

import org.json.JSONObject

/*
    This class defines the parameters for logging in
*/
class PFLLoginRequest : PFLAPIRequest() {

    override var method: Int = 1
    override var urlPath: String = "/content/user/login_user/"
    override var responseClassName: String = "com.valnotro.fetchers.PFLLoginResponse"
    override var authType: Int = 1

    var tzOffset: Int? = null
    var loginMethod: Int? = null

    /**
     * Only non-null fields are added, so an unset field sends nothing.
     */
    override fun getParamsObject(): JSONObject {
            val ret = JSONObject()

            if (tzOffset != null) {
                // Sent as a string, so an offset of -300 goes as "-300".
                ret.put("tz_offset", tzOffset!!.toString())
            }

            // 1 is an email login, anything else is sent as a Facebook login
            if (loginMethod != null) {
                if (loginMethod == 1) {
                    ret.put("login_method", "email")
                } else {
                    ret.put("login_method", "fb")
                }

            }

            return ret
        }

}
