/*
 * Integer codes for FeedSection.type, with 0, the default, meaning unknown.
 */
@file:JvmName("FeedSectionKt")

package com.valnotro.viewmodels

const val SECTION_TYPE_UNKNOWN = 0
const val SECTION_TYPE_TIP = 1
const val SECTION_TYPE_ROUTINE = 2
const val SECTION_TYPE_INVITE = 3
const val SECTION_TYPE_PROMO = 4
const val SECTION_TYPE_PLANNING_AHEAD = 5
