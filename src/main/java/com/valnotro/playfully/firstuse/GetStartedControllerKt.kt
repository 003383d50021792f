/*
 * Defines the page-number extra key used by the first-use screens and a factory that builds the
 * controller's parameters from the application context and a default API manager.
 */
@file:JvmName("GetStartedControllerKt")

package com.valnotro.playfully.firstuse

import android.content.Context

import com.valnotro.fetchers.createDefaultAPIManager

const val EXTRA_PAGE_NUM = "com.valnotro.playfully.PAGE_NUM"

fun createDefaultGetStartedController(context : Context) : GetStartedController {
    val appContext = context.applicationContext
    val apiManager = createDefaultAPIManager(appContext)
    val getStartedParams = GetStartedParams(apiManager, appContext)
    return GetStartedController.getInstance(getStartedParams)
}
