/*
 * Holds the broadcast action and extra names that AppFlagsManager sends, and builds it from a
 * default API manager and the application context.
 */
@file:JvmName("AppFlagsManagerKt")

package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.createDefaultAPIManager

const val APP_FLAGS_REFRESH_SUCCEEDED = "appFlagsRefreshSucceeded"
const val APP_FLAGS_REFRESH_FAILED = "appFlagsRefreshFailed"
const val APP_FLAGS_CLIENT_ERROR_EXTRA = "appFlagsClientError"


fun createDefaultAppFlagsManager(context: Context): AppFlagsManager {
    val params = AppFlagsManagerParams(
        apiManager = createDefaultAPIManager(context.applicationContext),
        context = context.applicationContext
    )
    return AppFlagsManager.getInstance(params)
}

/**
 * JvmName stops this extension from clashing on the JVM with the top-level function of the same
 * signature.
 */
@JvmName("createDefaultAppFlagsManagerFor")
fun Context.createDefaultAppFlagsManager() = createDefaultAppFlagsManager(this)
