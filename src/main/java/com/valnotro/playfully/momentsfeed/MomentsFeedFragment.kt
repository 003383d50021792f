package com.valnotro.playfully.momentsfeed

/**
 * A top-level const, so files in this package can use it unqualified.
 */
const val LIMIT = 30
