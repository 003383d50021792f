/*
 * Fetches the tip of the week for a child through an API manager and caches successful responses
 * under a tip-and-child key. fetchTip starts a request only when none is pending.
 * didReturnResponse stores the result, sends a local success or failure broadcast, and then clears
 * the pending request. A local "user_profile_updated" broadcast empties the cache.
 */
package com.valnotro.playfully.datasources

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLGetTipOfWeekRequest
import com.valnotro.fetchers.PFLGetTipOfWeekResponse
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.utilities.SingletonHolder

import java.util.TimeZone

class TipDataSource private constructor(val context: Context): PFLAPIManagerCallback {

    companion object : SingletonHolder<TipDataSource, Context>(::TipDataSource)

    private val tipCache = HashMap<String, PFLGetTipOfWeekResponse>()
    /**
     * Holds the one in-flight request. While it is non-null, fetchTip ignores new calls, and
     * didReturnResponse compares each callback's request against it.
     */
    private var getTipOfWeekRequest: PFLGetTipOfWeekRequest? = null

    private val playfullyBroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "user_profile_updated" -> handleUserProfileUpdated()
            }
        }
    }

    /**
     * The receiver is registered at construction, so profile updates clear the cache from the
     * instance's first use.
     */
    init {
        LocalBroadcastManager.getInstance(context).registerReceiver(playfullyBroadcastReceiver, IntentFilter(
            "user_profile_updated"))
    }

    fun getCachedTip(tipId: String, childId: String): PFLGetTipOfWeekResponse? {
        val key = getCompositeKey(tipId, childId)
        return if (tipCache.containsKey(key)) {
            tipCache[getCompositeKey(tipId, childId)]
        } else {
            null
        }
    }

    /**
     * tipId may be null. Calls made while a request is pending are dropped, not queued, so a
     * different child or tip asked for meanwhile gets no fetch.
     */
    fun fetchTip(childId: String, tipId: String?) {
        if (getTipOfWeekRequest == null) {
            getTipOfWeekRequest = PFLGetTipOfWeekRequest()
            getTipOfWeekRequest!!.childID = childId
            getTipOfWeekRequest!!.tipId = tipId
            val tz = TimeZone.getDefault()
            // rawOffset is in milliseconds and excludes daylight saving, so UTC+2 gives 7200000 /
            // 1000 = 7200 seconds.
            getTipOfWeekRequest!!.tzOffset = (tz.rawOffset / 1000)
            createDefaultAPIManager(context).fetch(getTipOfWeekRequest!!, this)
        }
    }

    /**
     * For example, tip "t1" and child "c9" give "t1*c9".
     */
    fun getCompositeKey(tipId: String, childId: String): String {
        return "$tipId*$childId"
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Responses for any other request are ignored.
        if (forRequest == getTipOfWeekRequest) {
            if (response.success) {
                val response = response.responseObj as PFLGetTipOfWeekResponse
                if (response.tip != null && getTipOfWeekRequest!!.childID != null) {
                    // The key uses the tipId from the response, so a fetch made with a null tipId
                    // is still cached under the returned tip's id.
                    tipCache[getCompositeKey(response.tip!!.tipId,
                            getTipOfWeekRequest!!.childID!!)] = response
                }
                val intent = Intent(TIP_DATA_SOURCE_TIP_FETCH_SUCCEEDED)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            } else {
                val error: PFLRequestError? = response.error
                val intent = Intent(TIP_DATA_SOURCE_TIP_FETCH_FAILED)
                intent.putExtra("clientError", error as Parcelable?)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            // Reset after both outcomes so the next fetchTip can issue a request.
            getTipOfWeekRequest = null
        }
    }


    private fun handleUserProfileUpdated() {
        tipCache.clear()
    }
}
