package com.valnotro.fetchers

import org.json.JSONObject

/**
 *  For every request, you subclass this and add your customizations
 */

abstract class PFLAPIRequest {
    abstract var method: Int
    abstract var authType: Int // PFL_AUTH_TYPE_NONE, PFL_AUTH_TYPE_USER
    abstract var urlPath: String // the path part of the request url
    abstract var responseClassName: String
    /**
     * javaClass is the runtime subclass, so the tag defaults to e.g. "PFLActivityCatalogRequest".
     */
    var tag = javaClass.simpleName
    var cachePolicy: String = ""
    var numRetries: Int = 0

    open fun getParamsObject(): JSONObject {
        // If you want to send params to supplement what's in the URL, override this method
        return JSONObject()
    }

    /**
     * The manager reads responseClassName separately; this only builds the path.
     */
    open fun getUrlPathForRequest(): String {
        // If you want to send dynamic params like {child_id} in the URL, override this method
        // If there is no param needed, just send urlPath
        return urlPath
    }
}
