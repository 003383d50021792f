/*
 * Gets the shared AppContextManager, giving it and its API manager the application context rather
 * than the context the caller passed.
 */
@file:JvmName("AppContextManagerKt")

package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.createDefaultAPIManager

fun createDefaultAppContextManager(context: Context): AppContextManager {
    return AppContextManager.getInstance(AppContextManagerParams(
        apiManager = createDefaultAPIManager(context.applicationContext),
        context = context.applicationContext))
}
