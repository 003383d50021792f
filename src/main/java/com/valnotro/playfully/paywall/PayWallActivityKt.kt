/*
 * Holds intent extra keys, a request code and app-location string values used around the pay wall.
 * JvmName lets Java callers reach them as static members of PayWallActivityKt.
 */
@file:JvmName("PayWallActivityKt")

package com.valnotro.playfully.paywall

/**
 * Keys carry the app package prefix so they do not clash with extras from other sources.
 */
const val EXTRA_INTRO_MESSAGE : String = "com.valnotro.playfully.PAY_WALL_INTRO"
const val EXTRA_PURCHASE_SUCCEEDED : String = "com.valnotro.playfully.PURCHASE_SUCCEEDED"
const val EXTRA_APP_LOCATION = "com.valnotro.playfully.APP_LOCATION"
/**
 * Value 1 stays distinct from PAY_WALL_ACTIVITY_START_REQUEST, which is 100.
 */
const val PROMO_CODE_ACTIVITY_START_REQUEST = 1

/**
 * Only some values contain "UpgradeAccount", so each string must be copied exactly rather than
 * rebuilt from a pattern.
 */
const val PayWallAppLocationSettings = "AccountManagerUpgradeAppLocationSettings"
const val PayWallAppLocationAddChild = "AccountManagerUpgradeAppLocationAddChild"
const val PayWallAppLocationInviteCaregiver = "AccountManagerUpgradeAppLocationInviteCaregiver"
const val PayWallAppLocationTodaysGames =  "AccountManagerUpgradeAccountAppLocationTodaysGames"
const val PayWallAppLocationGamesForMilestone =  "AccountManagerUpgradeAccountAppLocationGamesForMilestone"
const val PayWallAppLocationCatalogStageActivities =  "AccountManagerUpgradeAccountAppLocationCatalogStageActivities"
const val PayWallAppLocationMoments =  "AccountManagerUpgradeAccountAppLocationMoments"
const val PayWallAppLocationTipOfWeek = "AccountManagerUpgradeAppLocationTipOfWeek"
const val PayWallAppLocationDeepLink = "AccountManagerUpgradeAppLocationDeepLink"
const val PayWallAppLocationVideoClasses = "AccountManagerUpgradeAppLocationVideoClasses"
const val PayWallAppLocationPastRoutines = "AccountManagerUpgradeAccountAppLocationPastRoutines"
