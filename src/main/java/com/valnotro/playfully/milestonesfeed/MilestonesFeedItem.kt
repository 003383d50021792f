/*
 * Defines the feed's row-type codes and the mutable item that carries a row's type and optional
 * display data.
 */
package com.valnotro.playfully.milestonesfeed

import com.valnotro.viewmodels.Milestone

const val FEED_ITEM_TYPE_SECTION_TITLE = 0
const val FEED_ITEM_TYPE_SECTION_SUBTITLE = 1
const val FEED_ITEM_TYPE_FEATURED_MILESTONE = 2
const val FEED_ITEM_TYPE_MILESTONE_CATEGORY = 3
const val FEED_ITEM_TYPE_NO_MILESTONES = 4
const val FEED_ITEM_TYPE_CHILD_HEADER = 5

/**
 * Only type is a constructor property, so equals and hashCode compare type alone and ignore the
 * other fields.
 */
data class MilestonesFeedItem(val type: Int){
    var title: String? = null
    var subtitle: String? = null
    var milestone: Milestone? = null
    var milestoneSkillKey: String? = null
}
