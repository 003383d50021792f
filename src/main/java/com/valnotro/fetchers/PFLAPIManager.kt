package com.valnotro.fetchers

import android.util.Log
import com.valnotro.utilities.SingletonHolder
import org.json.JSONObject

/**
 *  Use the PFLAPIManager to queue up server API requests.
 */
class PFLAPIManager private constructor(val networkService: NetworkInterface) {
    // a hashmap of callbacks to be called
    private val callbacksToNotify = hashMapOf<PFLAPIRequest, PFLAPIManagerCallback>()
    /**
     * One shared instance built from a NetworkInterface through SingletonHolder; the constructor
     * is private.
     */
    companion object : SingletonHolder<PFLAPIManager, NetworkInterface>(::PFLAPIManager)

    /**
     * A null request or null callback does nothing. A request that is already pending is dropped,
     * so its second callback never fires.
     */
    fun fetch(apiRequest: PFLAPIRequest?, callback: PFLAPIManagerCallback?) {
        apiRequest?.let {
            callback?.let {
                // Safely access the map (should be thread-safe)
                synchronized(this) {
                    // If there's already a session with this request, ignore this current one
                    if(callbacksToNotify.containsKey(apiRequest)) return

                    // Add the request & callback to the map
                    callbacksToNotify.put(apiRequest,callback)

                    networkService.fetch(apiRequest, { result, error ->
                        System.out.print("network result: $result")
                        // The response is matched back to its callback by this same request
                        // object.
                        handleNetworkResponse(apiRequest,result,error)
                    } )
                }
            }
        }
    }

    /**
     * Drops the pending callback and cancels the network request by tag
     * (the request's own tag unless one is given).
     */

    fun cancelFetch( apiRequest: PFLAPIRequest, tag:String?) {
        // Once removed, a late response finds no entry and is ignored.
        if(callbacksToNotify.containsKey(apiRequest)) {
            callbacksToNotify.remove(apiRequest)
        }

        // The default tag is the request's class name, so every request sharing that tag is
        // cancelled.
        val cancelTag = tag ?: apiRequest.tag
        synchronized(this) {
            callbacksToNotify.keys.removeAll { it.tag == cancelTag }
        }
        networkService.cancel(cancelTag)
    }

    private fun handleNetworkResponse(apiRequest: PFLAPIRequest, jsonResponse: JSONObject?, error: PFLRequestError?) {
        // Make sure we have it in our callback list
        if(callbacksToNotify.containsKey(apiRequest)) {

            // Return data to the callback
            val callback = callbacksToNotify.get(apiRequest)

            val response = PFLAPIManagerResponse()
            if(error == null) {
                response.success =  true
                response.httpStatusCode = 200 // success
                response.responseObj = constructResponseObjFromJsonObject(jsonResponse,apiRequest.responseClassName)

            }
            else {
                response.error = error
            }

            // Called before removal, so the request still counts as pending inside the callback
            // and a re-fetch of it there is ignored.
            callback!!.didReturnResponse(response, apiRequest)

            // Remove it from the map
            callbacksToNotify.remove(apiRequest)
        }
    }

    /**
     * Null JSON gives null. An unknown class name is logged and gives null, so a successful
     * response can carry a null responseObj.
     */
    private fun constructResponseObjFromJsonObject(json: JSONObject?, responseClassName: String): PFLAPIResponse? {
        // All JSON server responses come back in the form of new constructed PFLAPIResponse objects.
        // The backend request sets the class name & this function creates the correct class &
        // loads up the JSON data.

        var response: PFLAPIResponse? = null
        json?.let {
            // Cast to the correct class...
            try {
                val responseClass = Class.forName(responseClassName)
                response = responseClass.newInstance() as PFLAPIResponse
                response?.populateUsingJSONObject(json)
            }
            catch (e: ClassNotFoundException) {
                Log.d(javaClass.simpleName, "PFLAPIManager Error: Result Class not found: $responseClassName")
                return null
            }
        }

        return response
    }

}
