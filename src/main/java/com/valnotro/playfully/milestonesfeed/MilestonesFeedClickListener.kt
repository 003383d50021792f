/*
 * Declares the callback that feed rows use to report a tapped milestone category.
 */
package com.valnotro.playfully.milestonesfeed

interface MilestonesFeedClickListener {
    // listener callbacks
    fun onMilestoneCategoryRowTapped(milestoneSkillKey: String?)
}
