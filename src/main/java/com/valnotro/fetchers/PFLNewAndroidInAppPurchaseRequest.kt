/*
 * Builds the request that reports new Android in-app purchase tokens for a user. The user id fills
 * the path, the token and SKU lists go into the parameters, and the reply is read by the response
 * class named here.
 */
package com.valnotro.fetchers

import org.json.JSONArray
import org.json.JSONObject

class PFLNewAndroidInAppPurchaseRequest: PFLAPIRequest() {
    var userId: String?                             = null

    var purchaseTokens: ArrayList<String>?          = null
    var purchaseTokenSKUs: ArrayList<String>?       = null

    override var method: Int                        = 1
    override var urlPath: String                    = "/content/user/{user_id}/new_android_in_app_purchase/"
    override var responseClassName: String          = "com.valnotro.fetchers.PFLNewAndroidInAppPurchaseResponse"
    override var authType: Int                      = 1

    override fun getUrlPathForRequest(): String {
        // When userId is null the template comes back unchanged, with "{user_id}" still in it. For
        // userId "42" the path becomes "/content/user/42/new_android_in_app_purchase/".
        val u = userId?.let { urlPath.replace("{user_id}", it)} ?: urlPath

        return u
    }

    override fun getParamsObject(): JSONObject {
        return JSONObject().apply {
            purchaseTokens?.let {
                // Each list is sent as one JSON-encoded string, not as a nested array, so
                // ["a","b"] becomes the text "[\"a\",\"b\"]". A null list leaves its key out.
                put("purchase_tokens",          JSONArray(it).toString())
            }
            purchaseTokenSKUs?.let {
                put("purchase_token_skus",      JSONArray(it).toString())
            }
        }
    }
}
