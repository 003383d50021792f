package com.valnotro.playfully.settings

/**
 * These request codes must stay distinct so each result can be matched to its request.
 */
const val EDIT_CHILD_START_REQUEST = 2
const val INVITE_CAREGIVERS_START_REQUEST = 1
const val ACTIVATE_PARTNER_CONTENT_START_REQUEST = 3
const val DELETE_ACCOUNT_START_REQUEST = 4
