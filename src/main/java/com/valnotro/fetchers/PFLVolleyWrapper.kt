/*
 * Sends API requests through a lazily built Volley queue and reports each outcome as a JSON object
 * or a PFLRequestError through a callback, with one shared instance per app held by the companion.
 * fetch either sends a request at once or, for authType 1 requests while no token exists, parks it
 * with its callback in a shared map. The token_ready and token_failed broadcasts drain that map,
 * resending or failing every parked entry. Volley errors pass through handleNetworkError, which
 * maps error types and HTTP statuses to error codes and sends Bearer-challenged 401s to
 * handleAuthFailure, which refreshes the token and parks the request again.
 */
package com.valnotro.fetchers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valnotro.controllers.createDefaultAccountManager
import com.valnotro.utilities.DeviceInfo
import com.valnotro.utilities.scaledScreenHeight
import com.valnotro.utilities.scaledScreenWidth
import com.valnotro.utilities.SingletonHolder

import org.json.JSONObject

class PFLVolleyWrapper private constructor(val context: Context) : NetworkInterface {
    companion object : SingletonHolder<PFLVolleyWrapper, Context>(::PFLVolleyWrapper)

    /**
     * Only the two token actions are handled; a null intent or any other action is ignored.
     */
    private val mAccountTokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "token_ready" -> handleTokenReady()
                "token_failed" -> handleTokenFailed()
            }
        }
    }

    /**
     * The host comes from a system property when set and has no scheme; getFullUrlString adds one.
     */
    private var baseUrlString: String = System.getProperty("playfully.api.host", "api.service.example")

    /**
     * The same receiver is registered once per action so that both broadcasts reach it from
     * construction onward.
     */
    init {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mAccountTokenReceiver, IntentFilter("token_ready"))
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mAccountTokenReceiver, IntentFilter("token_failed"))
    }

    /**
     * Built on first use from the application context rather than the context passed to the
     * constructor.
     */
    private val lazyRequestQueue = lazy { Volley.newRequestQueue(context.applicationContext) }

    private val requestQueue: RequestQueue by lazyRequestQueue
    /**
     * Requests waiting for a token, keyed by request, so a request can be parked only once at a
     * time.
     */
    private var pendingRequestsWithCompletion = HashMap<PFLAPIRequest, (JSONObject?, PFLRequestError?) -> Unit>()

    private fun getFullUrlString(request: PFLAPIRequest): String {
        val scheme = if (baseUrlString.startsWith("api.service.example", ignoreCase = true)) "https" else "http"
        var url = scheme + "://" + baseUrlString + request.getUrlPathForRequest()

        if (request.method != Request.Method.POST) {
            val b = Uri.parse(url).buildUpon()
            val jsonObject = request.getParamsObject()
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                b.appendQueryParameter(key, jsonObject.getString(key))
            }
            return b.toString()
        }
        return url
    }

    /**
     * Only POST sends a body, so non-POST params go out once, in the URL.
     */
    private fun getParams(request: PFLAPIRequest): JSONObject? {
        if (request.method == Request.Method.POST) {
            return request.getParamsObject()
        }
        return null
    }

    /**
     * fetch does not ask for a token itself; a parked request is sent only after a token_ready
     * broadcast.
     */
    override fun fetch(request: PFLAPIRequest, completionHandler: (JSONObject?, PFLRequestError?) -> Unit) {
        if (request.authType == 1 && createDefaultAccountManager(context).getToken() == null) {
            // Stash this request & wait for the token to become available.
            pendingRequestsWithCompletion[request] = completionHandler
            return
        }

        internalFetch(request, completionHandler)
    }

    private fun internalFetch(request: PFLAPIRequest, completionHandler: (JSONObject?, PFLRequestError?) -> Unit) {
        // The anonymous subclass lets Volley read the headers when it performs the request, so the
        // current token is used on each send.
        val jsonObjReq = object : JsonObjectRequest(
                request.method, getFullUrlString(request), getParams(request),
                Response.Listener<JSONObject> { response ->
                    Log.d(javaClass.simpleName, "Request SUCCEEDED! Response: " + response)
                    completionHandler(response, null)
                },
                Response.ErrorListener { error ->
                    Log.e(javaClass.simpleName, "Request FAILED! Error: " + error.message)
                    handleNetworkError(request, error, completionHandler)
                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders() = getPlayfullyHeaders(request.authType)
        }

        // No retries handled by network client, request client handles retries
        jsonObjReq.retryPolicy = DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The tag matches what cancel passes to cancelAll, so callers can drop queued requests by
        // tag.
        jsonObjReq.tag = request.tag
        requestQueue.add(jsonObjReq)

    }

    /**
     * The carrier header is added only when a carrier name exists, and Authorization is added as
     * "Bearer <token>" only for authType 1 with a token present.
     */
    public fun getPlayfullyHeaders(authType: Int): HashMap<String, String> {
        val headers = hashMapOf(
                Pair("X-ValnoTroVersion", DeviceInfo.getAppVersionString(context)),
                Pair("X-PlayfullyOSVersion", DeviceInfo.getOSVersionString()),
                Pair("X-PlayfullyDeviceHardware", DeviceInfo.getDeviceHardware()),
                Pair("X-PlayfullyPlatformName", DeviceInfo.getPlatformName(context)),
                Pair("X-PlayfullyDeviceScreenWidth", scaledScreenWidth.toString()),
                Pair("X-PlayfullyDeviceScreenHeight", scaledScreenHeight.toString()))
        DeviceInfo.getCarrierName(context)?.let {
            headers.put("X-PlayfullyCarrierName", it)
        }
        if (authType == 1) {
            createDefaultAccountManager(context).getToken()?.let {
                headers.put("Authorization", "Bearer $it")
            }
        }
        return headers
    }

    override fun cancel(tag: String) {
        requestQueue.cancelAll(tag)
    }

    /**
     * TimeoutError gives 104, NoConnectionError gives 101, and ParseError gives 109; a ServerError
     * or NetworkError without a response, or any other error type, gives 100; AuthFailureError and
     * HTTP 401 are handed to handleAuthFailure instead of calling back here.
     */
    private fun handleNetworkError(req: PFLAPIRequest, error: VolleyError, completionHandler: (JSONObject?, PFLRequestError?) -> Unit) {
        val e = PFLRequestError()
        when (error) {
            is TimeoutError -> e.errorCode = 104
            is NoConnectionError -> e.errorCode = 101
            is AuthFailureError -> {
                handleAuthFailure(req, error, completionHandler)
                return
            }
            is ServerError, is NetworkError -> {
                // Order matters: 401 and 403 are tested before the generic 4xx branch, so a 404
                // yields 102 with httpStatusCode 404, while a 503 yields 108.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode >= 500) {
                        e.errorCode = 108
                    } else if (error.networkResponse.statusCode == 401) {
                        handleAuthFailure(req, error, completionHandler)
                        return
                    } else if (error.networkResponse.statusCode == 403) {
                        e.errorCode = 110
                    } else if (error.networkResponse.statusCode >= 400) {
                        e.errorCode = 102
                    } else {
                        e.errorCode = 100
                    }
                    e.httpStatusCode = error.networkResponse.statusCode
                } else {
                    e.errorCode = 100
                }
            }
            is ParseError -> {
                e.errorCode = 109
            }
            else -> {
                e.errorCode = 100
            }
        }
        completionHandler(null, e)
    }

    /**
     * When there is no response, no headers, or a WWW-Authenticate scheme other than "Bearer",
     * completionHandler receives a generic error.
     */
    private fun handleAuthFailure(request: PFLAPIRequest, error: VolleyError, completionHandler: (JSONObject?, PFLRequestError?) -> Unit) {
        // A 403 fails at once with 110 and never triggers a token refresh.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 403) {
                val e = PFLRequestError()
                e.errorCode = 110
                e.httpStatusCode = 403
                completionHandler(null, e)
                return
            } else if (error.networkResponse.headers != null) {
                val authHeader = error.networkResponse.headers?.get("WWW-Authenticate")

                // Only the first word of the challenge is compared, so "Bearer realm=\"api\""
                // matches, while a Basic challenge or a missing header falls through to the
                // generic error.
                if (authHeader != null && authHeader.trim().substringBefore(' ').equals("Bearer", ignoreCase = true)) {
                    // Only retry if this request isn't already waiting for a token refresh (i.e. it's not in pendingRequestsWithCompletion)
                    if (pendingRequestsWithCompletion.containsKey(request)) {
                        return
                    }

                    // numRetries stays on the request across attempts: 0 becomes 1 and the token
                    // is refreshed, 1 becomes 2 and it is refreshed again, and at 2 the callback
                    // gets 106.
                    if (request.numRetries < 2) {
                        // Stash this request & wait for the token refresh
                        request.numRetries++
                        pendingRequestsWithCompletion[request] = completionHandler
                        // The parked request is resent or failed when the receiver later gets
                        // token_ready or token_failed.
                        createDefaultAccountManager(context).refreshUserToken(true)
                        return
                    } else {
                        pendingRequestsWithCompletion.remove(request)
                        val e = PFLRequestError()
                        e.errorCode = 106
                        completionHandler(null, e)
                        return
                    }
                }
            }
        }
        // Fallback: 102 when a response exists, otherwise 100, with the HTTP status recorded when
        // a response exists.
        val e = PFLRequestError()
        e.errorCode = if (error.networkResponse != null) 102 else 100
        error.networkResponse?.let { e.httpStatusCode = it.statusCode }
        completionHandler(null, e)
    }

    /**
     * Resending goes through internalFetch, skipping fetch's token check; a request that gets
     * another Bearer 401 is parked again by handleAuthFailure.
     */
    private fun handleTokenReady() {
        if (pendingRequestsWithCompletion.size > 0) {
            // If the token is ready, refresh all pending requests
            // To avoid concurrent modification of the pending requests, loop through a copy of the pending requests map
            for ((request, completion) in HashMap(pendingRequestsWithCompletion)) {
                pendingRequestsWithCompletion.remove(request)
                internalFetch(request = request, completionHandler = completion)
            }
        }
    }

    private fun handleTokenFailed() {
        // If the token refresh failed, fail all pending requests
        if (pendingRequestsWithCompletion.size > 0) {
            // Every pending callback receives this same error instance with code 107.
            val e = PFLRequestError()
            e.errorCode = 107

            // Loop through a copy of the pending requests map
            for ((request, completion) in HashMap(pendingRequestsWithCompletion)) {
                pendingRequestsWithCompletion.remove(request)
                completion(null, e)
            }
        }
    }
}
