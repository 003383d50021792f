package com.valnotro.fetchers

import org.json.JSONObject

/**
 * This is the protocol for the Network Manager class which lets you run fetches. You can create
 * different network managers that use different network libraries (e.g., async HTTP, Volley).
 */
interface NetworkInterface {
    /**
     * The manager treats a null error as success, even when the JSON is null.
     */
    fun fetch(request: PFLAPIRequest, completionHandler: (JSONObject?, PFLRequestError?) -> Unit)
    fun cancel(tag:String)
}
