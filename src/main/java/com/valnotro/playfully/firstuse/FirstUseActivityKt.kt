/*
 * Intent extra keys that carry an optional error message and title for the welcome screen.
 */
package com.valnotro.playfully.firstuse

const val EXTRA_FIRST_USE_MESSAGE = "com.playfulllyapp.playfully.FIRST_USE_MESSAGE"
const val EXTRA_FIRST_USE_MESSAGE_TITLE = "com.playfulllyapp.playfully.FIRST_USE_MESSAGE_TITLE"
