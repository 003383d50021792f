/*
 * Extra key and values that choose where the invite screen's Up navigation returns.
 */
package com.valnotro.playfully.firstuse

const val EXTRA_FROM_ACTIVITY = "com.valnotro.playfully.FROM_ACTIVITY"
const val FROM_ACTIVITY_FIRST_USE = "FirstUseMain"
const val FROM_ACTIVITY_FIRST_USE_CREATE = "FirstUseCreate"
