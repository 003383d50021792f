/*
 * Intent extra keys for the optional alert message and title read by FirstUseSimplifiedActivity.
 */
@file:JvmName("FirstUseSimplifiedActivityKt")

package com.valnotro.playfully.firstusesimplified

const val EXTRA_FIRST_USE_MESSAGE = "com.playfulllyapp.playfully.FIRST_USE_MESSAGE"

const val EXTRA_FIRST_USE_MESSAGE_TITLE = "com.playfulllyapp.playfully.FIRST_USE_MESSAGE_TITLE"
