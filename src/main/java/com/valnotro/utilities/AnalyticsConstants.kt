/*
 * Defines the strings sent to analytics: event names, parameter keys, values for the app-location
 * parameter, sign-up methods and content identifiers. It also provides a lookup that turns an
 * upgrade location key into one of the app-location values. Callers pair a parameter key such as
 * PFLAnalyticsParamAppLocation with a value from the matching group, and getAnalyticsAppLocation
 * supplies that value from the key a caller already holds.
 */
package com.valnotro.utilities

// Events
val PFLAnalyticsPayWallViewed = "pfl_event_pw_viewed"
/**
 * The pay-wall failure events sit beside the viewed event, so each one can be counted against how
 * often the pay wall was shown.
 */
val PFLAnalyticsPayWallErrorLoadingProducts = "pfl_event_pw_error_loading_products"
val PFLAnalyticsPayWallFlagsMissing = "pfl_event_pwa_flags_missing"
val PFLAnalyticsPayWallBillingManagerFailedConnect = "pfl_event_pwa_bm_failed_connect"
val PFLAnalyticsPayWallSubsNotSupported = "pfl_event_pwa_subs_not_supported"
val PFLAnalyticsPayWallSubsQueryFailed = "pfl_event_pwa_subs_query_failed"
val PFLAnalyticsPayWallInAppQueryFailed = "pfl_event_pwa_inapp_query_failed"
/**
 * Each prompt has its own set of viewed, closed and tapped event names, so every prompt's funnel
 * can be counted separately.
 */
const val PFLAnalyticsRatingsPromptViewed = "pfl_event_ratings_prompt_viewed"
const val PFLAnalyticsRatingsPromptClosed = "pfl_event_ratings_prompt_closed"
const val PFLAnalyticsRatingsPromptSureTapped = "pfl_event_ratings_prompt_sure_tapped"
const val PFLAnalyticsRatingsPromptNoTapped = "pfl_event_ratings_prompt_no_tapped"
const val PFLAnalyticsReviewPromptViewed = "pfl_event_review_prompt_viewed"
const val PFLAnalyticsReviewPromptClosed = "pfl_event_review_prompt_closed"
const val PFLAnalyticsReviewPromptSureTapped = "pfl_event_review_prompt_sure_tapped"
const val PFLAnalyticsReviewPromptNoTapped = "pfl_event_review_prompt_no_tapped"
const val PFLAnalyticsFeedbackPromptViewed= "pfl_event_feedback_prompt_viewed"
const val PFLAnalyticsFeedbackPromptClosed = "pfl_event_feedback_prompt_closed"
const val PFLAnalyticsFeedbackPromptSureTapped = "pfl_event_feedback_prompt_sure_tapped"

// Parameters
val PFLAnalyticsParamNumProductsLoaded = "pfl_param_num_products_loaded"
val PFLAnalyticsParamBillingResultCode = "pfl_param_billing_result_code"
val PFLAnalyticsParamAppLocation = "pfl_param_app_location"

// Event - Share Activity
const val PFLAnalyticsShareActivity = "pfl_event_share_activity"
/**
 * Parameter key for the activity id, sent with the share-activity event above it.
 */
const val PFLAnalyticsShareActivityParamActivityId = "pfl_param_activity_id"

// Parameter values for pfl_param_app_location
const val PFLAnalyticsAppLocationTodaysGames = "todays_games"
const val PFLAnalyticsAppLocationGamesForMilestone = "games_for_milestone"
const val PFLAnalyticsAppLocationMoments = "moments"
const val PFLAnalyticsAppLocationPastRoutines = "past_routines"
const val PFLAnalyticsAppLocationAddChild = "add_child"
const val PFLAnalyticsAppLocationInviteCaregiver = "invite_caregiver"
const val PFLAnalyticsAppLocationSettings = "settings"
const val PFLAnalyticsAppLocationDeepLink = "deep_link"
const val PFLAnalyticsAppLocationMilestones = "milestones"
const val PFLAnalyticsAppLocationVideoClasses = "video_classes"
const val PFLAnalyticsAppLocationTipOfWeek = "tip_of_week"

/**
 * Sign-up method values: one for email and one for the social login.
 */
val PFLAnalyticsSignUpMethodEmail = "email"
val PFLAnalyticsSignUpMethodFB = "facebook"

/**
 * Content id, data and type strings grouped by screen. Within the tutorial pair and within the
 * pay-wall triple, every value is the same word.
 */
val FBAnalyticsTutorialContentID = "FirstUse"
val FBAnalyticsTutorialContentData = "FirstUse"
val FBAnalyticsPayWallViewedContentID = "PayWall"
val FBAnalyticsPayWallViewedContentData = "PayWall"
val FBAnalyticsPayWallViewedContentType = "PayWall"
val FBAnalyticsCurrencyUnknown = "unknown"

/**
 * Maps an upgrade location key to its analytics app-location value by exact, case-sensitive string
 * match. The first four keys contain "Account" twice and the rest contain it once, so a caller
 * must pass each key exactly as spelled here. For example,
 * "AccountManagerUpgradeAppLocationSettings" gives "settings".
 */
fun getAnalyticsAppLocation(appLocation: String): String? {
    when (appLocation) {
        "AccountManagerUpgradeAccountAppLocationTodaysGames" -> return PFLAnalyticsAppLocationTodaysGames
        "AccountManagerUpgradeAccountAppLocationGamesForMilestone" -> return PFLAnalyticsAppLocationGamesForMilestone
        "AccountManagerUpgradeAccountAppLocationMoments" -> return PFLAnalyticsAppLocationMoments
        "AccountManagerUpgradeAccountAppLocationPastRoutines" -> return PFLAnalyticsAppLocationPastRoutines
        "AccountManagerUpgradeAppLocationAddChild" -> return PFLAnalyticsAppLocationAddChild
        "AccountManagerUpgradeAppLocationInviteCaregiver" -> return PFLAnalyticsAppLocationInviteCaregiver
        "AccountManagerUpgradeAppLocationSettings" -> return PFLAnalyticsAppLocationSettings
        "AccountManagerUpgradeAppLocationDeepLink" -> return PFLAnalyticsAppLocationDeepLink
        "AccountManagerUpgradeAppLocationTipOfWeek" -> return PFLAnalyticsAppLocationTipOfWeek
        "AccountManagerUpgradeAppLocationVideoClasses" -> return PFLAnalyticsAppLocationVideoClasses
    }

    // Any key not listed above, including a near-miss spelling, ends here, so callers must handle
    // a null location.
    return null
}
