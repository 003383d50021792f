@file:JvmName("PFLAPIRequestKt")

package com.valnotro.fetchers

// Auth types
const val PFL_AUTH_TYPE_NONE = 0
const val PFL_AUTH_TYPE_USER = 1

const val MAX_RETRIES = 2

// sign up types
const val SignUpEmail = 1
/**
 * Sign-up codes are separate from the auth types, though their values overlap.
 */
const val SignUpFB = 2
const val SignUpAddChild = 3
