/*
 * Carries a push token and an environment label to the set_push_token path. The overridden fields
 * give the method, auth type and response class name.
 */
package com.valnotro.fetchers

import org.json.JSONObject

class PFLSetPushTokenRequest : PFLAPIRequest() {
    var token: String? = null
    var environment: String? = null

    override var method = 1
    override var urlPath = "/content/user/set_push_token/"
    override var responseClassName = "com.valnotro.fetchers.PFLSetPushTokenResponse"
    override var authType = 1

    override fun getUrlPathForRequest(): String = urlPath

    /**
     * Each null field is simply omitted, so with nothing set the params object is empty.
     */
    override fun getParamsObject(): JSONObject {
            val paramsObject = JSONObject()
            if (token != null) {
                paramsObject.put("token", token)
            }
            if (environment != null) {
                paramsObject.put("environment", environment)
            }
            return paramsObject
        }
}
