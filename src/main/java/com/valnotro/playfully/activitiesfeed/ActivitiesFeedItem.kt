/*
 * Describes one row of the activities feed: type selects the row kind from the constants below,
 * and the fragment fills only the properties that kind uses.
 */
package com.valnotro.playfully.activitiesfeed

import com.valnotro.viewmodels.Card
import com.valnotro.viewmodels.FeedPromo
import com.valnotro.viewmodels.Tip

/**
 * Only type is in the primary constructor, so the generated equals and hashCode compare type
 * alone.
 */
data class ActivitiesFeedItem(val type: Int) {
    var title: String? = null
    var subtitle: String? = null
    var text: String? = null
    lateinit var bgColor: String

    var planningUrl: String? = null
    var planningImageUrl: String? = null

    var tip: Tip? = null
    var promo: FeedPromo? = null
    var card: Card? = null
}

const val FEED_ITEM_TYPE_SECTION_TITLE = 0
const val FEED_ITEM_TYPE_TIP = 1
const val FEED_ITEM_TYPE_INVITE = 4
const val FEED_ITEM_TYPE_PROMO = 5
const val FEED_ITEM_TYPE_CARD_ACTIVITY = 6
const val FEED_ITEM_TYPE_CARD_WEBVIEW = 7
const val FEED_ITEM_TYPE_CARD_COMING_SOON = 8
const val FEED_ITEM_TYPE_PLANNING_AHEAD = 9
