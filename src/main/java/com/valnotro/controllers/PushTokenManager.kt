/*
 * Keeps the server's copy of this device's Firebase push token current.
 * checkPushTokenAndSendToServer reads the token asynchronously and passes it to sendTokenToServer.
 * That method skips null or already-stored tokens and replaces any pending request. It then sends
 * at once, or holds the request until a child-ready broadcast when no current child profile
 * exists. A successful response saves the token in appPrefs, which suppresses later resends.
 */
package com.valnotro.controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLSetPushTokenRequest
import com.valnotro.playfully.appPrefs
import com.valnotro.utilities.SingletonHolder

class PushTokenManager private constructor(pushTokenMgrParams: PushTokenManagerParams): PFLAPIManagerCallback {
    companion object : SingletonHolder<PushTokenManager, PushTokenManagerParams>(::PushTokenManager)

    private var sendPushTokenRequest: PFLSetPushTokenRequest? = null
    private val pushTokenMgrParams: PushTokenManagerParams
    private val appContext: Context?
    // Set when a token is ready but no child profile exists yet; the request is sent on child_ready
    private var shouldSendAfterChildReady = false

    private val mChildReadyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = if (intent != null) intent.action else null
            if (action != null) {
                when (action) {
                    CHILD_READY_INTENT -> handleChildReady()
                }
            }
        }
    }

    init {
        this.pushTokenMgrParams = pushTokenMgrParams
        appContext = pushTokenMgrParams.context.applicationContext

        LocalBroadcastManager.getInstance(appContext!!).registerReceiver(
            mChildReadyReceiver, IntentFilter(CHILD_READY_INTENT)
        )
    }

    fun checkPushTokenAndSendToServer() {
        // Failed Firebase tasks are ignored, so nothing is sent until a later call succeeds.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (task.isSuccessful()) {
                        // Get new Instance ID token
                        sendTokenToServer(task.result?.token)
                    }
                })
    }

    fun sendTokenToServer(token: String?) {
        if (token == null) {
            return
        }
        // appPrefs.pushToken is written only after a successful send, so an unchanged token the
        // server has is skipped.
        if (token == appPrefs.pushToken) {
            return
        }
        // A newer token supersedes any pending request, which is cancelled by its tag first.
        if (sendPushTokenRequest != null) {
            pushTokenMgrParams.apiManager.cancelFetch(sendPushTokenRequest!!, sendPushTokenRequest!!.tag)
        }

        val setPushTokenRequest = PFLSetPushTokenRequest()
        setPushTokenRequest.token = token
        setPushTokenRequest.environment = "release"
        setPushTokenRequest.tag = setPushTokenRequest.javaClass.simpleName
        sendPushTokenRequest = setPushTokenRequest
        val currentChildProfile = pushTokenMgrParams.profileManager.currentChildProfile

        // The request is kept and flagged; handleChildReady sends it once the child-ready
        // broadcast arrives.
        if (currentChildProfile == null) {
            shouldSendAfterChildReady = true
            return
        }

        sendRequest()
    }

    private fun sendRequest() {
        pushTokenMgrParams.apiManager.fetch(sendPushTokenRequest, this)
    }

    private fun handleChildReady() {
        // A child-ready broadcast with nothing deferred does nothing.
        if (shouldSendAfterChildReady && sendPushTokenRequest != null) {
            sendRequest()
            shouldSendAfterChildReady = false
        }
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Responses for replaced requests are ignored; the pending request is cleared either way.
        if (sendPushTokenRequest == forRequest) {
            if (response.success) {
                appPrefs.pushToken = (forRequest as PFLSetPushTokenRequest).token
            }
            sendPushTokenRequest = null
        }
    }
}
