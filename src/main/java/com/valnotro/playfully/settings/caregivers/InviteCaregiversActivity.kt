package com.valnotro.playfully.settings.caregivers

// MARK: Constants

const val SEND_INVITE_REQUEST_CODE = 1

/**
 * Package-prefixed keys keep these extras apart from others in one Intent.
 */
const val EXTRA_IS_DEEP_LINK = "com.valnotro.playfully.IS_DEEP_LINK"
const val EXTRA_SCREEN_TITLE = "com.valnotro.playfully.SCREEN_TITLE"
const val EXTRA_INVITES_UPDATED = "com.valnotro.playfully.INVITES_UPDATED"
