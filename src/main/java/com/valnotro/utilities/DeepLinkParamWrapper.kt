/*
 * Looks a parameter up in the JSON whenever the JSON is non-null, even for keys it lacks;
 * otherwise it reads the URI query string.
 */
package com.valnotro.utilities

import android.net.Uri
import org.json.JSONObject

class DeepLinkParamWrapper(
        val json: JSONObject?,
        val uri: Uri?) {

    fun getParam(paramName: String): String? {
        if (json != null) return json.optString(paramName)
        return uri?.getQueryParameter(paramName)
    }
}
