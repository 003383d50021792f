package com.valnotro.playfully.registration

/**
 * Intent extra key carrying a message to the create-account screen.
 */
const val EXTRA_FIRST_USE_CREATE_ACCOUNT_MESSAGE = "createAccountMessage"
