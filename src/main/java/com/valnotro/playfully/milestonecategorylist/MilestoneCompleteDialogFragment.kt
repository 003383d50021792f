package com.valnotro.playfully.milestonecategorylist

/**
 * Argument bundle keys, prefixed with the package name to keep them distinct.
 */
private const val ARG_MILESTONE_ID = "com.valnotro.playfully.MILESTONE_ID"
private const val ARG_MOMENT_ID = "com.valnotro.playfully.MOMENT_ID"
private const val ARG_IS_EDIT_MODE = "com.valnotro.playfully.IS_EDIT_MODE"
