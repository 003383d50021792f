/*
 * Holds two build-kind string constants and two helpers: one returns the shared PFLAPIManager over
 * the PFLVolleyWrapper instance for the application context, and the other checks connectivity.
 */
@file:JvmName("PFLAPIManagerKt")

package com.valnotro.fetchers

import android.content.Context
import android.net.ConnectivityManager

const val DEBUG_BUILD = "debug"
const val PRODUCTION_BUILD = "prod"

fun createDefaultAPIManager(context: Context) : PFLAPIManager {
    return PFLAPIManager.getInstance(PFLVolleyWrapper.getInstance(context.applicationContext))
}

/**
 * True when the device has an active, connected network.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A device with no active network at all counts as unavailable.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}
