/*
 * Callback that the list adapter receives; the activity implements it to handle row taps.
 */
package com.valnotro.playfully.milestoneactivities

interface MilestoneActivitiesClickListener {
    fun onActivityRowTapped(listItem: MilestoneActivitiesListItem)
}
