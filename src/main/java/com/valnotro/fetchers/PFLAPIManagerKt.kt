@file:JvmName("PFLAPIManagerKt")

package com.valnotro.fetchers

import android.content.Context

const val DEBUG_BUILD = "debug"
const val PRODUCTION_BUILD = "prod"

/**
 * Passes the application context so the shared wrapper holds no Activity.
 */
fun createDefaultAPIManager(context: Context) : PFLAPIManager {
    return PFLAPIManager.getInstance(PFLVolleyWrapper.getInstance(context.applicationContext))
}
