/*
 * Bundles the API manager and context that ProfileManager is built from.
 */
package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.PFLAPIManager

data class ProfileManagerParams(val apiManager: PFLAPIManager,
                               val context: Context)
