@file:JvmName("AccountManagerKt")

package com.valnotro.controllers

import android.content.Context

import com.valnotro.fetchers.createDefaultAPIManager

const val TOKEN_READY_INTENT = "token_ready"
const val TOKEN_FAILED_INTENT = "token_failed"
const val TOKEN = "token"

/**
 * This method initializes a new singleton AccountManager with a new PFLAPIManager.
 *
 * @param context the instantiating application context.
 */
fun createDefaultAccountManager(context: Context): AccountManager {
    // Both the API manager and the params get the application context, so no Activity context is
    // held.
    val apiManager = createDefaultAPIManager(context.applicationContext)
    return AccountManager.getInstance(AccountManagerParams(apiManager, context.applicationContext))
}
