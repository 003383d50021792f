/*
 * Bundles the API manager and context that the onboarding controller is built with.
 */
package com.valnotro.playfully.firstuse

import android.content.Context

import com.valnotro.fetchers.PFLAPIManager

data class GetStartedParams(val apiManager : PFLAPIManager,
                            val context : Context)
