package com.valnotro.playfully.activitiesfeed

/**
 * Request code for starting activity details; keep it distinct from other request codes.
 */
const val ACTIVITY_DETAILS_START_REQUEST = 1
