/*
 * Names the local broadcast actions used around profiles, and builds a ProfileManager from a
 * default API manager and the application context, with a Context extension form.
 */
@file:JvmName("ProfileManagerKt")

package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.createDefaultAPIManager

const val PROFILE_REFRESH_INTENT = "profile_refresh"
const val PROFILE_REFRESH_FAILED_INTENT = "profile_refresh_failed"
const val USER_PROFILE_UPDATED_INTENT = "user_profile_updated"
const val CHILD_PROFILE_UPDATED_INTENT = "child_profile_updated"
const val CURRENT_CHILD_PROFILE_UPDATED_INTENT = "current_child_profile_updated"
/**
 * PushTokenManager listens for this action to send a token it held back while no current child
 * profile existed.
 */
const val CHILD_READY_INTENT = "child_ready"


fun createDefaultProfileManager(context: Context): ProfileManager {
    return ProfileManager.getInstance(ProfileManagerParams(apiManager = createDefaultAPIManager(context = context.applicationContext),
            context = context.applicationContext))
}

@JvmName("createDefaultProfileManagerFor")
fun Context.createDefaultProfileManager() = createDefaultProfileManager(this)
