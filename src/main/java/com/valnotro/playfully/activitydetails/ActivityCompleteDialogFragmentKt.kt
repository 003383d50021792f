/*
 * Defines an argument key string that is private to this file.
 */
package com.valnotro.playfully.activitydetails

private const val ARG_ACTIVITY_MOMENT_ID: String = "com.valnotro.playfully.ACTIVITY_MOMENT_ID"
