/*
 * Builds a PushTokenManager from a default API manager, the default ProfileManager, whose current
 * child profile gates sending, and the application context.
 */
@file:JvmName("PushTokenManagerKt")

package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.createDefaultAPIManager

fun createDefaultPushTokenManager(context: Context): PushTokenManager {
    return PushTokenManager.getInstance(PushTokenManagerParams(
        apiManager = createDefaultAPIManager(context = context.applicationContext),
            profileManager = createDefaultProfileManager(context = context.applicationContext),
            context = context.applicationContext))
}
