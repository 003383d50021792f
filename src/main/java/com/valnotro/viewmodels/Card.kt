/*
 * Holds one card's display fields. type should hold one of the CARD_TYPE constants and starts as
 * unknown.
 */
package com.valnotro.viewmodels

class Card {

    var subtitle: String? = null

    var activity: Activity? = null

    var prompt: String? = null

    var  buttonTitle: String? = null

    var type: Int = CARD_TYPE_UNKNOWN

    var title: String? = null

    var webViewUrl: String? = null
}
