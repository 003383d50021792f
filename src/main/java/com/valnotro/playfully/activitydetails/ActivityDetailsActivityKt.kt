package com.valnotro.playfully.activitydetails

/**
 * Intent extra key for the activity ID. Keys here carry the package prefix to keep them apart from
 * other extras. The FROM_ACTIVITY_* constants are values stored under EXTRA_FROM_ACTIVITY, so they
 * need no prefix.
 */
const val EXTRA_ACTIVITY_ID: String = "com.valnotro.playfully.ACTIVITY_ID"

/**
 * The key to store content ID in intent extras data.
 */
const val EXTRA_DETAILS_ACTIVITY_ID: String = "com.valnotro.playfully.DETAILS_ACTIVITY_ID"

/**
 * The key to store the previous activity in intent extras data.
 */
const val EXTRA_FROM_ACTIVITY: String = "com.valnotro.playfully.FROM_ACTIVITY"

/**
 * Used to designate the previous activity was the list of Milestone only activities.
 */
const val FROM_ACTIVITY_MILESTONE_ACTIVITIES: String = "MilestoneActivities"

/**
 * Used to designate the previous activity was the list of recent activities.
 */
const val FROM_ACTIVITY_RECENTS: String = "RecentActivities"

/**
 * Used to designate the previous activity was the Tip of week activities list.
 */
const val FROM_ACTIVITY_TIP_OF_WEEK_ACTIVITIES: String = "TipOfWeek"

/**
 * Used to designate the previous activity was the list of activities for Catalog or
 * For Your Stage.
 */
const val FROM_ACTIVITY_CATALOG_STAGE_ACTIVITIES: String = "CatalogStageActivities"

/**
 * Key used when an activity has been marked as complete.
 */
const val EXTRA_ACTIVITY_COMPLETED: String = "com.valnotro.playfully.ACTIVITY_COMPLETED"

/**
 * Key used when an activity has been marked as complete.  Passes PlayfullyChild ID.
 */
const val EXTRA_ACTIVITY_DETAILS_CHILD_ID: String =
    "com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID"
