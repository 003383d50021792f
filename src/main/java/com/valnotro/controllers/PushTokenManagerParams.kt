/*
 * Groups the API manager, profile manager and Android context into one value object.
 */
package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.PFLAPIManager

data class PushTokenManagerParams(
        val apiManager: PFLAPIManager,
        val profileManager: ProfileManager,
        val context: Context
)
