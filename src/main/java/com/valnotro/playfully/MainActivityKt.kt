@file:JvmName("MainActivityKt")

package com.valnotro.playfully

/**
 * This is a plain name, unlike the package-prefixed intent names below.
 */
const val FRAGMENT_ACTIVITIES = "FragmentActivities"

//the unique tab ID of the tab we want users to go to
const val TAB_ID = "com.valnotro.playfully.TAB_ID"

//if we need to switch to a particular tab we broadcast this intent
const val SWITCH_TAB_INTENT = "com.valnotro.playfully.SWITCH_TAB_INTENT"

//an extra that tells us whether we should initialize the Branch session when MainActivity starts up or not
const val EXTRA_INIT_BRANCH = "com.valnotro.playfully.INIT_BRANCH"
