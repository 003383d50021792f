package com.valnotro.playfully.activitydetails

/**
 * Activity details for what to do in an activity step
 */
const val DETAILS_ROW_TYPE_WHAT_TO_DO: Int = 2

/**
 * Activity details for what to look for when doing an activity step
 */
const val DETAILS_ROW_TYPE_WHAT_TO_LOOK_FOR: Int = 3

/**
 * Activity details image row
 */
const val DETAILS_ROW_TYPE_IMAGE: Int = 0

/**
 * Used for song lyrics to sing.
 */
const val DETAILS_ROW_TYPE_LYRICS: Int = 1
