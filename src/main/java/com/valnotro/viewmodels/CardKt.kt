/*
 * Integer codes for Card.type. Zero marks a card whose kind is unset or unrecognized.
 */
package com.valnotro.viewmodels

const val CARD_TYPE_UNKNOWN: Int  = 0
const val CARD_TYPE_ACTIVITY: Int  = (1)
const val CARD_TYPE_PAY_WALL: Int  = (2)
const val CARD_TYPE_WEEKLY_SUMMARY: Int  = (3)
const val CARD_TYPE_WEB_VIEW: Int  = (4)
const val CARD_TYPE_COMING_SOON: Int  = (5)
