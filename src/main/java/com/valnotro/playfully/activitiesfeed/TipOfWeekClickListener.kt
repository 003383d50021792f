/*
 * Callback through which tip list rows report activity taps to their hosting screen.
 */
package com.valnotro.playfully.activitiesfeed

interface TipOfWeekClickListener {
    fun onActivityRowTapped(listItem: TipOfWeekListItem)
}
