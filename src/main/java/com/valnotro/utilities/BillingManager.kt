package com.valnotro.utilities

import android.content.Context

/**
 * -1 marks a result from before setup finished.
 */
const val BILLING_MANAGER_NOT_INITIALIZED = -1
const val TAG = "BillingManager"

/**
 * Only the application context is passed, so no activity context reaches BillingManager through
 * here.
 */
fun createDefaultBillingManager(context: Context): BillingManager = BillingManager.getInstance(BillingManagerParams(context.applicationContext))
