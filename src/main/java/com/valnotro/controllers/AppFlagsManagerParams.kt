/*
 * Bundles the API manager and context that AppFlagsManager is built from.
 */
package com.valnotro.controllers

import android.content.Context
import com.valnotro.fetchers.PFLAPIManager

data class AppFlagsManagerParams(val apiManager: PFLAPIManager,
                                 val context: Context)
