/*
 * Tap callbacks that the activity's ClickListener implements for list rows.
 */
package com.valnotro.playfully.recentactivities

interface RecentActivitiesClickListener {
    fun onActivityRowTapped(listItem: RecentActivitiesListItem)
    fun onDidItTapped(listItem: RecentActivitiesListItem)
}
