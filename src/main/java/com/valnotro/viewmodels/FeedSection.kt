/*
 * Holds the data for one feed section: titles, cards, a promo, a tip, planning links, a routine ID
 * and invite text. type defaults to 0, which equals SECTION_TYPE_UNKNOWN.
 */
package com.valnotro.viewmodels

class FeedSection {

    var title: String? = null
    var subtitle: String? = null
    var type: Int = 0
    var cards: ArrayList<Card>? = null

    var promo: FeedPromo? = null
    var tip: Tip? = null

    var planningText: String? = null
    var planningImageUrl: String? = null
    var planningUrl: String? = null

    var routineID: String? = null

    var inviteTitle: String? = null
    var inviteText: String? = null

}
