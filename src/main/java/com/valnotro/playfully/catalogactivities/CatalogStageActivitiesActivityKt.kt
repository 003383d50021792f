@file:JvmName("CatalogStageActivitiesActivityKt")

package com.valnotro.playfully.catalogactivities

/**
 * These are extra values for starting this activity.
 */
const val EXTRA_STAGE_ID = "com.valnotro.playfully.STAGE_ID"
/**
 * Optional title passed through to the fetch; may be null.
 */
const val EXTRA_CATEGORY_TITLE = "com.valnotro.playfully.CATEGORY_TITLE"

// Custom Activity Identifiers
const val ACTIVITY_DETAILS_START_REQUEST = 1
