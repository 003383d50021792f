package com.valnotro.controllers

import android.content.Context

import com.valnotro.fetchers.PFLAPIManager

/**
 * AppContextManagerParams is a data class to facilitate getInstance() in the AppContextManager singleton class.
 */
data class AppContextManagerParams(val apiManager : PFLAPIManager, val context: Context )
