package com.valnotro.controllers

import android.content.Context

import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLUserAppContextRequest
import com.valnotro.utilities.paramsHasCampaignAndChannel
import com.valnotro.utilities.DeviceInfo
import com.valnotro.utilities.SingletonHolder

import java.util.TimeZone

import org.json.JSONObject

/**
 * This app's singleton instance manages the environment data request. It exposes one method, `sendUserAppContextRequest`, which takes a
 * `JSONObject?` called `branchParams`. This facilitates the creation of a new `PFLUserAppContextRequest` object that, when one does not
 * already exist, checks whether it's the first request on this app session (which is true until the first request has been sent).
 * If `branchParams` has campaign and channel data (see `paramsHasCampaignAndChannel`
 * function definition for details), then a `PFLUserAppContextRequest` is sent with the extracted `branchParams` values.
 *
 *
 * @param appContextMgrParams contains the APIManager and application context.
 */
class AppContextManager private constructor(private val appContextMgrParams: AppContextManagerParams) : PFLAPIManagerCallback {

    companion object : SingletonHolder<AppContextManager, AppContextManagerParams>(::AppContextManager)

    private var userAppContextRequest: PFLUserAppContextRequest? = null
    private var firstSendSinceLaunch = true
    private var appContext: Context? = appContextMgrParams.context.applicationContext


    /**
     * This function sends a PFLUserAppContextRequest() to retrieve data from the API based on the created data object.
     *
     * @param branchParams the params passed by the Branch App when the user launches the campaign link, the data object used to build the PFLUserAppContextRequest().
     */
    fun sendUserAppContextRequest(branchParams: JSONObject?) {
        // Only one request is in flight at a time. The first send after launch goes out even with
        // null params; later sends need campaign and channel.
        if (userAppContextRequest == null && (firstSendSinceLaunch || paramsHasCampaignAndChannel(branchParams))) {

            userAppContextRequest = PFLUserAppContextRequest()

            userAppContextRequest?.let {

                val tz = TimeZone.getDefault()
                // rawOffset is in milliseconds and leaves out daylight saving. For UTC+5:30 it is
                // 19800000, which is sent as 19800 seconds.
                it.tzOffset = tz.rawOffset/1000
                appContext?.let {
                    userAppContextRequest?.countryCode = DeviceInfo.getCountryCode(it)
                }
                // Null branchParams leaves these fields null, while optString gives an empty
                // string for a missing key.
                userAppContextRequest?.branchChannel = branchParams?.optString("~channel")
                userAppContextRequest?.branchCampaign = branchParams?.optString("~campaign")
                userAppContextRequest?.branchFeature = branchParams?.optString("~feature")
                // A missing key reads as false and null params give null, so both send 0.
                val firstSession = branchParams?.optBoolean("+is_first_session", false)
                if (firstSession != null && firstSession == true) {
                    userAppContextRequest?.branchIsFirstSession = 1
                } else {
                    userAppContextRequest?.branchIsFirstSession = 0
                }
                userAppContextRequest?.branchTags = branchParams?.optJSONArray("~tags")
                userAppContextRequest?.branchReferringLink = branchParams?.optString("~referring_link")
                userAppContextRequest?.branchAdFormat = branchParams?.optString("~ad_format")
                userAppContextRequest?.branchCampaignId = branchParams?.optString("~campaign_id")
            }

            appContextMgrParams.apiManager.fetch(userAppContextRequest!!, this)
            // After this, later calls send only when the params carry campaign and channel.
            firstSendSinceLaunch = false
        }
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Any response for the outstanding request clears it, success or failure, which allows the
        // next send.
        if (forRequest == userAppContextRequest) {
            userAppContextRequest = null
        }
    }
}
