package com.valnotro.playfully.registration

/**
 * These keys are package-qualified, unlike the bare private keys below.
 */
const val EXTRA_PAGE_NUM = "com.valnotro.playfully.PAGE_NUM"
const val EXTRA_LOGIN_MESSAGE = "com.valnotro.playfully.LOGIN_MESSAGE"

private const val PROGRESS_SEGMENT_NUMBER = "progress_segment_number"
private const val DISPLAY_PROGRESS = "display_progress"
