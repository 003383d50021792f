/*
 * Holds one row of the moments feed: type picks the row kind from the constants below, and the
 * fragment fills in the mutable title, colour, moment and first-moment flag while building the
 * list.
 */
package com.valnotro.playfully.momentsfeed

import com.valnotro.viewmodels.Moment

/**
 * Represents an item in the Moments feed RecyclerView.
 */
data class MomentsFeedItem(
    val type: Int
) {
    var title: String? = null

    var bgColor: Int? = null

    var moment: Moment? = null

    var isFirstMoment: Boolean = false
}

const val FEED_ITEM_TYPE_WEEKLY_SUMMARY = 0
const val FEED_ITEM_TYPE_SECTION_SUBTITLE = 1
const val FEED_ITEM_TYPE_LOADING_ROW = 2
const val FEED_ITEM_TYPE_MOMENT_ACTIVITY = 3
const val FEED_ITEM_TYPE_MOMENT_MILESTONE = 4
const val FEED_ITEM_TYPE_MOMENT_WELCOME = 5

const val FEED_ITEM_TYPE_MOMENT_CLIENT_ACTIVITY_PLACEHOLDER = 6

const val FEED_ITEM_TYPE_MOMENT_CLIENT_MILESTONE_PLACEHOLDER = 7

const val FEED_ITEM_TYPE_MOMENT_BIRTHDAY = 8
