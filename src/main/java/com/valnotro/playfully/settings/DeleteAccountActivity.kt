package com.valnotro.playfully.settings

/**
 * Intent extra key, prefixed with the app package to keep it unique.
 */
const val EXTRA_DID_DELETE = "com.valnotro.playfully.DID_DELETE"
