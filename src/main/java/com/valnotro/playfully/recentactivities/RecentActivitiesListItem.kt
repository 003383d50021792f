/*
 * Describes one recent activities row: type holds one of the four constants, and the mutable
 * fields carry that row's texts, activity and flags.
 */
package com.valnotro.playfully.recentactivities

import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.Routine

const val RECENT_ACTIVITIES_TYPE_WEEK_HEADER = 0
const val RECENT_ACTIVITIES_TYPE_DAY_HEADER = 1
const val RECENT_ACTIVITIES_TYPE_ACTIVITY_ROW = 2
const val RECENT_ACTIVITIES_TYPE_EMPTY = 3

/**
 * Only type takes part in the generated equals, hashCode and copy, because the body properties are
 * outside the primary constructor.
 */
data class RecentActivitiesListItem(val type: Int) {
    var mainText: String? = null
    var subText: String? = null
    var seenByText: String? = null
    var activity: Activity? = null
    var routine: Routine? = null
    var activityFeedbackRequestTag: String? = null
    var feedbackSent = false
    var playedByYou = false
}
