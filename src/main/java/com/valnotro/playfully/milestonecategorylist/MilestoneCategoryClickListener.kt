/*
 * Callbacks for the check-mark and see-activities taps on a milestone row.
 */
package com.valnotro.playfully.milestonecategorylist

interface MilestoneCategoryClickListener {

    fun onCheckMarkTapped(listItem: MilestoneCategoryListItem)

    fun onSeeActivitiesTapped(listItem: MilestoneCategoryListItem)
}
