package com.valnotro.playfully.classdetails

/**
 * Intent extra key for the class ID given to ClassDetailsActivity.
 */
const val EXTRA_VIDEO_ID = "com.valnotro.playfully.VIDEO_ID"

/**
 * Intent extra key for the selected child's ID.
 */
const val EXTRA_VIDEO_CHILD_ID = "com.valnotro.playfully.VIDEO_CHILD_ID"
