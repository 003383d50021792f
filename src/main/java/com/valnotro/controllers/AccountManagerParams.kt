package com.valnotro.controllers

import android.content.Context

import com.valnotro.fetchers.PFLAPIManager

/**
 * AccountManagerParams is a data class to facilitate getInstance() in the AccountManager singleton class.
 */
data class AccountManagerParams(val apiManager: PFLAPIManager, val context: Context)
