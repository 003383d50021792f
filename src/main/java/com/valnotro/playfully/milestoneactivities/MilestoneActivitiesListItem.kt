/*
 * Model for one list row: the type constant sets the row kind, headers carry the milestone and
 * activity rows carry the activity.
 */
package com.valnotro.playfully.milestoneactivities

import com.valnotro.viewmodels.LightActivity
import com.valnotro.viewmodels.Milestone

const val MILESTONE_ACTIVITIES_TYPE_INTRO_HEADER = 0
const val MILESTONE_ACTIVITIES_TYPE_SECTION_HEADER = 1
const val MILESTONE_ACTIVITIES_TYPE_ACTIVITY_ROW = 2

/**
 * Equality and hashCode use only type, because milestone and activity are not in the primary
 * constructor.
 */
data class MilestoneActivitiesListItem(val type: Int) {

    var milestone: Milestone? = null
    var activity: LightActivity? = null
}
