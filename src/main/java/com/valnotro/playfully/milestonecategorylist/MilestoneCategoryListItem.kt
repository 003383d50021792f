package com.valnotro.playfully.milestonecategorylist

import com.valnotro.viewmodels.Milestone

const val MILESTONE_CATEGORY_TYPE_INTRO_HEADER = 0
const val MILESTONE_CATEGORY_TYPE_SECTION_HEADER = 1
const val MILESTONE_CATEGORY_TYPE_MILESTONE_ROW = 2

/**
 * Only type is in equals and hashCode. The var fields below are not compared, and type also serves
 * as the adapter view type.
 */
data class MilestoneCategoryListItem(val type: Int) {
    /**
     * Overwritten with the adapter position on every bind.
     */
    var position: Int = 0
    var milestoneCategoryKey: String? = null
    var milestone: Milestone? = null
    var isFuture: Boolean = false // whether or not this is a future milestone
    var showGames: Boolean = false // whether or not to show the 'see games' area
    var isAchieved: Boolean = false // whether or not this has been achieved for the current child
}
