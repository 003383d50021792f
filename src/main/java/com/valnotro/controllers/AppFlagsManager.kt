/*
 * Fetches app flags through the injected API manager and reports the outcome by local broadcast.
 * refreshAppFlags starts a request only when none is pending. The API manager later calls
 * didReturnResponse, which stores the flags or attaches the error, then clears the pending request
 * so the next refresh can fetch again. Listeners should read appFlags after the success broadcast.
 */
package com.valnotro.controllers

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLAppFlagsRequest
import com.valnotro.fetchers.PFLAppFlagsResponse
import com.valnotro.utilities.SingletonHolder
import com.valnotro.viewmodels.AppFlags

class AppFlagsManager private constructor(appFlagsMgrParams: AppFlagsManagerParams): PFLAPIManagerCallback {
    /**
     * The constructor is private, so instances come from getInstance on this companion.
     */
    companion object : SingletonHolder<AppFlagsManager, AppFlagsManagerParams>(::AppFlagsManager)

    private val appFlagsMgrParams: AppFlagsManagerParams
    private val appContext: Context?

    init {
        this.appFlagsMgrParams = appFlagsMgrParams
        appContext = appFlagsMgrParams.context.applicationContext
    }

    /**
     * Non-null while a fetch is in flight; it blocks overlapping fetches and identifies the
     * matching response.
     */
    private var appFlagsRequest: PFLAppFlagsRequest? = null

    var appFlags: AppFlags? = null
        private set

    fun refreshAppFlags() {
        // Refresh calls made while a fetch is pending are dropped, so repeated calls yield one
        // request.
        if (appFlagsRequest == null) {
            appFlagsRequest = PFLAppFlagsRequest()
            appFlagsMgrParams.apiManager.fetch(appFlagsRequest, this)
        }
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        if (forRequest == appFlagsRequest) {
            if (response.success) {
                val appFlagsResponse = response.responseObj as PFLAppFlagsResponse
                appFlags = appFlagsResponse.appFlags

                val appFlagsRefreshSucceededIntent = Intent(APP_FLAGS_REFRESH_SUCCEEDED)
                appContext?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(appFlagsRefreshSucceededIntent)
                }
            } else {
                val error = response.error
                val appFlagsRefreshFailedIntent = Intent(APP_FLAGS_REFRESH_FAILED)
                // The error is cast to Parcelable? so it can ride on the intent as an extra.
                appFlagsRefreshFailedIntent.putExtra(APP_FLAGS_CLIENT_ERROR_EXTRA, error as Parcelable?)
                appContext?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(appFlagsRefreshFailedIntent)
                }
            }

            // Cleared on both success and failure, so a failed refresh can be retried.
            appFlagsRequest = null
        }
    }
}
