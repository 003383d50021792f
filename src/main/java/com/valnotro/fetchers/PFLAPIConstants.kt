/*
 * Declares top-level compile-time constants for package com.valnotro.fetchers. Most are string
 * keys, grouped by name prefix into profile, routine, invite, video class, milestone, timeline,
 * tip and app-flag fields, and into per-endpoint request and response fields. The rest are Int
 * codes for relationships, invite statuses, timeline moment types and activity feedback. Every
 * declaration is a const val, so the compiler inlines its value at each use site, and code that
 * refers to a constant by name picks up a new value only when it is recompiled. Many names share
 * one string, such as "tz_offset", "first_name" and "success", and Kotlin's == compares string
 * content, so such constants are interchangeable at runtime even though their names differ. There
 * are no types or functions, so no state is shared and no call order applies.
 */
package com.valnotro.fetchers

/**
 * Two environment strings, "release" and "debug". They are plain Strings rather than an enum, so
 * these declarations do not reject a third value.
 */
const val PFLEnvironmentRelease = "release"
const val PFLEnvironmentDebug = "debug"
/**
 * User profile keys. PFLUserProfileFirstName and PFLChildProfileFirstName hold the same
 * "first_name", and the last-name pair matches the same way, so a lookup with either constant
 * reads the same entry of whatever map it is applied to.
 */
const val PFLUserProfileFirstName = "first_name"
const val PFLUserProfileLastName = "last_name"
const val PFLUserProfileEmail = "email"
/**
 * The string "user_id" is also declared as PFLCreateAccountOrLoginWithChildResponseUserID and
 * PFLDeleteAccountRequestUserId. Each is its own declaration, so changing the value here leaves
 * the others as they are.
 */
const val PFLUserProfileUserId = "user_id"
/**
 * "provider" and "provider_id" are repeated as create-account and accept-link request keys. A
 * change to either string has to be made in every declaration that holds it.
 */
const val PFLUserProfileProvider = "provider"
const val PFLUserProfileProviderId = "provider_id"
const val PFLUserProfileCanSeeClassesTab = "can_see_classes_tab"
const val PFLUserProfileCurrentProductId = "current_product_id"
/**
 * "pay_wall_flags" is the same string as PFLAppFlagsResponsePayWallFlags. The free-trial variant
 * below has its own distinct string.
 */
const val PFLUserProfilePayWallFlags = "pay_wall_flags"
const val PFLUserProfileFreeTrialPayWallFlags = "free_trial_pay_wall_flags"
const val PFLUserProfileInTrialPeriod = "in_trial_period"
const val PFLUserProfileCanHaveFreeTrial = "can_have_free_trial"
const val PFLUserProfileAndroidShowFreeTrialPaywall = "android_show_free_trial_paywall"
/**
 * Account state is spread over three keys: an expired flag, a status and an expiration date.
 * Nothing declared here constrains how their values relate to one another.
 */
const val PFLUserProfileAccountExpired = "account_expired"
const val PFLUserProfileAccountStatus = "account_status"
const val PFLUserProfileAccountExpirationDate = "account_expiration_date"
const val PFLUserProfileSettingsInviteTitle = "settings_invite_title"
const val PFLUserProfileInvitesSent = "invites_sent"
const val PFLUserProfileInvitesReceived = "invites_received"
const val PFLUserProfileLinkedCaregivers = "linked_caregivers"
/**
 * Child profile keys. The due date is read under "original_due_date", but the update and
 * create-account requests send it as "child_original_due_date_str", and the sample milestones
 * request sends it as "original_due_date_str". The same date therefore passes through three
 * different strings depending on the payload.
 */
const val PFLChildProfileBirthday = "birthday"
const val PFLChildProfileFirstName = "first_name"
const val PFLChildProfileLastName = "last_name"
const val PFLChildProfileGender = "gender"
const val PFLChildProfileChildId = "child_id"
const val PFLChildProfileAgeInMonths = "age_in_months"
const val PFLChildProfileCorrectedAgeInMonths = "corrected_age_in_months"
const val PFLChildProfileProfileText = "profile_text"
/**
 * "image_url" also backs PFLRoutineActivityImageUrl, PFLStageImageUrl and
 * PFLTimelineMomentImageUrl, so searching the codebase for the string finds every one of those
 * uses.
 */
const val PFLChildProfileImageUrl = "image_url"
const val PFLChildProfileThumbnailUrl = "thumbnail_url"
const val PFLChildProfileDueDate = "original_due_date"
const val PFLChildProfileIsPrimary = "is_primary"
const val PFLChildProfileCaregiverIds = "caregiver_ids"
/**
 * "day" is also PFLTimelineMomentDay and PFLActivityCompletedInfoDay. "activities" recurs in
 * several response groups below.
 */
const val PFLRoutineDay = "day"
const val PFLRoutineThisWeek = "this_week"
const val PFLRoutineActivities = "activities"
/**
 * "title" backs many constants in this file: activity, stage, routine section, tip, timeline
 * moment, first-use screen and invite-friends response. A search by value finds all of them, not
 * just this one.
 */
const val PFLRoutineActivityTitle = "title"
const val PFLRoutineActivityShortDescription = "short_description"
const val PFLRoutineActivityActivityId = "activity_id"
const val PFLRoutineActivityTimeLength = "time_length"
const val PFLRoutineActivityImageUrl = "image_url"
/**
 * "show_locked" is shared with PFLVideoClassShowLocked.
 */
const val PFLRoutineActivityShowLocked = "show_locked"
/**
 * PFLRoutineCardType is named as a key, and the five PFLRoutineCardType... constants that follow
 * are named as values for it. PFLRoutineCardActivity and PFLRoutineCardTypeActivity are both
 * "activity", so comparing a string with == cannot tell which of the two it stands for.
 */
const val PFLRoutineCardType = "card_type"
const val PFLRoutineCardTitle = "card_title"
const val PFLRoutineCardSubtitle = "card_subtitle"
const val PFLRoutineCardButtonTitle = "card_button_title"
const val PFLRoutineCardActivity = "activity"
const val PFLRoutineCardPrompt = "card_prompt"
/**
 * The URL key is spelled "webview_url", while the matching card type value is "web_view", with an
 * underscore. The two strings are never equal.
 */
const val PFLRoutineCardWebViewUrl = "webview_url"
const val PFLRoutineCardTypeActivity = "activity"
/**
 * "coming_soon" is also the value of PFLVideoClassComingSoon.
 */
const val PFLRoutineCardTypeComingSoon = "coming_soon"
const val PFLRoutineCardTypePayWall = "pay_wall"
const val PFLRoutineCardTypeWebView = "web_view"
const val PFLRoutineCardTypeWeeklySummary = "weekly_summary"
/**
 * Every caregiver key carries a "caregiver_" prefix. The user profile keys use bare "first_name"
 * and "last_name", so caregiver and user names never share a key.
 */
const val PFLCaregiverId = "caregiver_id"
const val PFLCaregiverFirstName = "caregiver_first_name"
const val PFLCaregiverLastName = "caregiver_last_name"
const val PFLCaregiverEmail = "caregiver_email"
/**
 * Relationship codes are Ints from 0 to 5 with no gaps. Because they are plain Ints, any Int
 * compiles where one is expected. For example, 6 matches none of these six names, so code reading
 * them must handle out-of-range values itself.
 */
const val PFLRelationshipUnknown = 0
const val PFLRelationshipMother = 1
const val PFLRelationshipFather = 2
const val PFLRelationshipGrandparent = 3
const val PFLRelationshipCaregiver = 4
const val PFLRelationshipAuntUncle = 5
/**
 * Invite record keys. "invitee_name", "invitee_email", "relationship" and "child_ids" are repeated
 * with the same values as PFLInviteCaregiverRequest... keys further down.
 */
const val PFLInviteInviteId = "invite_id"
const val PFLInviteInviterId = "inviter_id"
const val PFLInviteInviterName = "inviter_name"
const val PFLInviteInviteeName = "invitee_name"
const val PFLInviteInviteeEmail = "invitee_email"
const val PFLInviteRelationship = "relationship"
const val PFLInviteChildIds = "child_ids"
const val PFLInviteLastSent = "last_sent"
const val PFLInviteStatus = "status"
/**
 * Invite status codes run from 100 to 104. That range does not overlap the relationship codes 0 to
 * 5, so a status and a relationship compared as Ints never coincide.
 */
const val PFLInviteStatusPending = 100
const val PFLInviteStatusAccepted = 101
const val PFLInviteStatusDeclined = 102
const val PFLInviteStatusDeleted = 103
const val PFLInviteStatusUnlinked = 104
/**
 * From here on many declarations end in a semicolon. Kotlin treats it as optional, and it has no
 * effect on the value.
 */
const val PFLFreeTrialPayWallSeeOtherProducts = "free_trial_pay_wall_see_other_products";
/**
 * Video class keys. "materials" equals PFLRoutineActivityMaterials, and "categories" equals the
 * catalog and video-classes response keys.
 */
const val PFLVideoClassInstructorName = "instructor_name";
const val PFLVideoClassInstructorTitle = "instructor_title";
const val PFLVideoClassInstructorAboutUrl = "instructor_about_url";
const val PFLVideoClassInstructorImageUrl = "instructor_image_url";
const val PFLVideoClassMaterials = "materials";
const val PFLVideoClassCategories = "categories";
/**
 * "class_id" also backs PFLVideoClassRequestClassId and
 * PFLNotifyComingSoonVideoClassRequestClassId.
 */
const val PFLVideoClassClassId = "class_id";
const val PFLVideoClassClassTitle = "class_title";
const val PFLVideoClassClassDescription = "class_description";
const val PFLVideoClassClassUrl = "class_url";
const val PFLVideoClassClassImageUrl = "class_image_url";
const val PFLVideoClassClassLengthSecs = "class_length_secs";
const val PFLVideoClassComingSoon = "coming_soon";
const val PFLVideoClassShowLocked = "show_locked";
const val PFLVideoClassTrailerUrl = "trailer_url";

// API related
const val PFLLoginRequestTzOffset = "tz_offset"
/**
 * The login method key pairs with the two values that follow, "email" and "fb". The sign-up method
 * values further down are different strings ("sign_up_email", "sign_up_fb"), so a login method
 * never equals a sign-up method.
 */
const val PFLLoginRequestLoginMethod = "login_method"
const val PFLLoginRequestLoginMethodEmail = "email"
const val PFLLoginRequestLoginMethodFB = "fb"
/**
 * Login response keys. The error key here is "error_msg", as it is for the create-account and
 * accept-link responses, while most other responses use "error_message". A shared error reader
 * must use the constant that belongs to the endpoint.
 */
const val PFLLoginResponseLoginSuccess = "login_success"
const val PFLLoginResponseErrorMessage = "error_msg"
const val PFLLoginResponseUserProfile = "user_profile"
const val PFLLoginResponseChildProfile = "child_profile"
/**
 * "tz_offset" recurs in almost every request group below. Each group declares its own constant
 * holding the same string.
 */
const val PFLUserProfileRequestTzOffset = "tz_offset"
const val PFLUserProfileResponseUserProfile = "user_profile"
/**
 * "children" is also the update-user, delete-child and accept-link response key.
 */
const val PFLUserProfileResponseChildren = "children"

const val PFLUpdateUserProfileRequestFirstName = "first_name"
const val PFLUpdateUserProfileRequestLastName = "last_name"
const val PFLUpdateUserProfileRequestTzOffset = "tz_offset"
const val PFLUpdateUserProfileResponseUserProfile = "user_profile"
const val PFLUpdateUserProfileResponseChildren = "children"

/**
 * Update-child request keys. The child profile keys above use "birthday" and "original_due_date"
 * for the same dates, while these requests send "child_birthdate_str" and
 * "child_original_due_date_str".
 */
const val PFLUpdateChildProfileRequestFirstName = "first_name"
const val PFLUpdateChildProfileRequestLastName = "last_name"
const val PFLUpdateChildProfileRequestGender = "gender"
const val PFLUpdateChildProfileRequestChildBirthdateStr = "child_birthdate_str"
const val PFLUpdateChildProfileRequestChildOriginalDueDateStr = "child_original_due_date_str"
const val PFLUpdateChildProfileRequestTzOffset = "tz_offset"
const val PFLUpdateChildProfileResponseChildId = "child_id"
const val PFLUpdateChildProfileResponseChildProfile = "child_profile"

/**
 * Create-account-or-login request keys. Parent fields use bare names such as "first_name", while
 * child fields add a "child_" prefix. This lets both sets share one flat key space without
 * clashing.
 */
const val PFLCreateAccountOrLoginWithChildRequestCountryCode = "country_code"
const val PFLCreateAccountOrLoginWithChildRequestFirstName = "first_name"
const val PFLCreateAccountOrLoginWithChildRequestLastName = "last_name"
const val PFLCreateAccountOrLoginWithChildRequestEmail = "email"
const val PFLCreateAccountOrLoginWithChildRequestProviderID = "provider_id"
const val PFLCreateAccountOrLoginWithChildRequestProvider = "provider"
const val PFLCreateAccountOrLoginWithChildRequestChildFirstName = "child_first_name"
const val PFLCreateAccountOrLoginWithChildRequestChildLastName = "child_last_name"
const val PFLCreateAccountOrLoginWithChildRequestChildGender = "child_gender"
const val PFLCreateAccountOrLoginWithChildRequestChildBirthdateStr = "child_birthdate_str"
const val PFLCreateAccountOrLoginWithChildRequestChildOriginalDueDateStr = "child_original_due_date_str"
/**
 * "child_photo_base64" differs from the milestone-complete key "photo_base64" only by its "child_"
 * prefix.
 */
const val PFLCreateAccountOrLoginWithChildRequestChildPhotoBase64 = "child_photo_base64"
const val PFLCreateAccountOrLoginWithChildRequestTzOffset = "tz_offset"
/**
 * These response keys repeat the login response strings ("login_success", "error_msg",
 * "user_profile", "child_profile") and add id and invite fields.
 */
const val PFLCreateAccountOrLoginWithChildResponseLoginSuccess = "login_success"
const val PFLCreateAccountOrLoginWithChildResponseErrorMessage = "error_msg"
const val PFLCreateAccountOrLoginWithChildResponseUserProfile = "user_profile"
const val PFLCreateAccountOrLoginWithChildResponseUserID = "user_id"
const val PFLCreateAccountOrLoginWithChildResponseChildProfile = "child_profile"
const val PFLCreateAccountOrLoginWithChildResponseChildID = "child_id"
const val PFLCreateAccountOrLoginWithChildResponseInviteChildName = "invite_child_name"
const val PFLCreateAccountOrLoginWithChildResponseInviteId = "invite_id"
const val PFLCreateAccountOrLoginWithChildResponseInviteInfo = "invite_info"
const val PFLCreateAccountOrLoginWithChildResponseInviteSubjectLine = "invite_subject_line"

/**
 * Eight attribution request keys. The same eight strings are declared again, in a different order,
 * as the PFLUserAppContextRequest... keys, and each pair holds an identical value.
 */
const val PFLCreateAccountOrLoginWithChildRequestBranchAdFormat = "ad_format"
const val PFLCreateAccountOrLoginWithChildRequestBranchCampaign = "campaign"
const val PFLCreateAccountOrLoginWithChildRequestBranchCampaignId = "campaign_id"
const val PFLCreateAccountOrLoginWithChildRequestBranchChannel = "channel"
const val PFLCreateAccountOrLoginWithChildRequestBranchFeature = "feature"
const val PFLCreateAccountOrLoginWithChildRequestBranchIsFirstSession = "is_first_session"
const val PFLCreateAccountOrLoginWithChildRequestBranchReferringLink = "referring_link"
const val PFLCreateAccountOrLoginWithChildRequestBranchTags = "tags"

/**
 * A sign-up method key with three values. "sign_up_add_child" sits beside the email and fb sign-up
 * values.
 */
const val PFLCreateAccountOrLoginWithChildRequestSignUpMethod = "sign_up_method"
const val PFLCreateAccountOrLoginWithChildRequestSignUpMethodFB = "sign_up_fb"
const val PFLCreateAccountOrLoginWithChildRequestSignUpMethodEmail = "sign_up_email"
const val PFLCreateAccountOrLoginWithChildRequestSignUpMethodAddChild = "sign_up_add_child"

/**
 * "date_override" also backs PFLActivityFeedbackRequestDateOverride.
 */
const val PFLGetRoutineRequestTzOffset = "tz_offset"
const val PFLGetRoutineRequestDateOverride = "date_override"
const val PFLGetRoutineRequestNewUserRoutineJson = "new_user_routine_json";
/**
 * Routine response section keys, all with "V3" in their names. The section type key pairs with the
 * five section type values that follow, and the names tie each type to its own content keys below
 * (promo, invite, routine id, tip, planning).
 */
const val PFLGetRoutineResponseV3SectionTitle = "section_title";
const val PFLGetRoutineResponseV3SectionSubtitle = "section_subtitle";
const val PFLGetRoutineResponseV3SectionType = "section_type";
const val PFLGetRoutineResponseV3SectionTypeRoutine = "section_type_routine";
const val PFLGetRoutineResponseV3SectionTypePromo = "section_type_promo";
const val PFLGetRoutineResponseV3SectionTypeInvite = "section_type_invite";
const val PFLGetRoutineResponseV3SectionTypeTip = "section_type_tip";
const val PFLGetRoutineResponseV3SectionTypePlanningAhead = "section_type_planning_ahead";
const val PFLGetRoutineResponseV3SectionCards = "cards";
const val PFLGetRoutineResponseV3SectionPromoTitle = "promo_title";
const val PFLGetRoutineResponseV3SectionPromoText = "promo_text";
const val PFLGetRoutineResponseV3SectionPromoLinkPath = "promo_link_path";
const val PFLGetRoutineResponseV3SectionPromoImageUrl = "promo_image_url";
const val PFLGetRoutineResponseV3SectionInviteTitle = "invite_title";
const val PFLGetRoutineResponseV3SectionInviteText = "invite_text";
const val PFLGetRoutineResponseV3SectionRoutineId = "routine_id";
/**
 * "tip_of_week" equals PFLGetTipOfWeekResponseTipOfWeek.
 */
const val PFLGetRoutineResponseV3SectionTipOfWeek = "tip_of_week";
/**
 * The planning content keys use the prefix "planning_", not the "planning_ahead" that appears in
 * the section type value.
 */
const val PFLGetRoutineResponseV3SectionPlanningAheadText = "planning_text";
const val PFLGetRoutineResponseV3SectionPlanningAheadUrl = "planning_url";
const val PFLGetRoutineResponseV3SectionPlanningAheadImageUrl = "planning_image_url";
/**
 * "sections" is also the stage activities, tip of week and past routines response key.
 */
const val PFLGetRoutineResponseV3Sections = "sections";

/**
 * "stage_id" and "activity_ids" hold the same strings as PFLStageStageId and PFLStageActivityIds.
 */
const val PFLStageActivitiesRequestCategoryTitle = "category_title";
const val PFLStageActivitiesRequestStageId = "stage_id";
const val PFLStageActivitiesRequestActivityIds = "activity_ids";
const val PFLStageActivitiesRequestTzOffset = "tz_offset";
const val PFLStageActivitiesResponseSections = "sections";
const val PFLStageActivitiesResponseSectionTitle = "title";
const val PFLStageActivitiesResponseSectionActivities = "activities";

/**
 * "min_age", "max_age" and "child_picks" equal the PFLCatalogCategory... keys below. "min_age" and
 * "max_age" also equal the milestone age keys.
 */
const val PFLActivityCatalogRequestMinAge = "min_age";
const val PFLActivityCatalogRequestMaxAge = "max_age";
const val PFLActivityCatalogRequestChildPicks = "child_picks";
const val PFLActivityCatalogRequestTzOffset = "tz_offset";
const val PFLActivityCatalogResponsePageSubtitle = "page_subtitle";
const val PFLActivityCatalogResponseCategories = "categories";
const val PFLActivityCatalogResponseDefaultCategory = "default_category";
const val PFLActivityCatalogResponseStages = "stages";
const val PFLActivityCatalogResponseEmptyMessage = "empty_message";
const val PFLActivityCatalogResponseAboutCatalogUrl = "about_catalog_url";

const val PFLCatalogCategoryDisplayTitle = "display_title"
const val PFLCatalogCategoryMinAge = "min_age"
const val PFLCatalogCategoryMaxAge = "max_age"
const val PFLCatalogCategoryChildPicks = "child_picks"

/**
 * Stage keys. "title" and "subtitle" are bare here, and both strings recur in other groups.
 */
const val PFLStageStageId = "stage_id";
const val PFLStageImageUrl = "image_url";
const val PFLStagePartnerLogoUrl = "partner_logo_url";
const val PFLStageTitle = "title";
const val PFLStageSubtitle = "subtitle";
const val PFLStageMilestoneCategories = "milestone_categories";
const val PFLStageActivityIds = "activity_ids";

/**
 * "routine_id" also backs PFLGetRoutineResponseV3SectionRoutineId and
 * PFLRoutineActivityViewedRequestRoutineId.
 */
const val PFLRoutineRoutineId = "routine_id";
const val PFLRoutineRoutineUserIds = "routine_user_ids"

/**
 * Routine section keys use bare "title" and "subtitle", not the "section_title" and
 * "section_subtitle" of the V3 routine response.
 */
const val PFLRoutineSectionTitle = "title";
const val PFLRoutineSectionSubtitle = "subtitle";
const val PFLRoutineSectionRoutines = "routines";

const val PFLRoutineActivityViewedRequestChildId = "child_id"
const val PFLRoutineActivityViewedRequestRoutineId = "routine_id"

/**
 * The icon names are lowercase ("physical"), while the milestone category values further down are
 * capitalized ("Physical"). Kotlin's == on strings is case-sensitive, so the two sets match only
 * when compared with ignoreCase = true.
 */
const val PFLRoutineActivityIconNamePhysical = "physical"
const val PFLRoutineActivityIconNameCognitive = "cognitive"
const val PFLRoutineActivityIconNameLanguage = "language"
const val PFLRoutineActivityIconNameSocial = "social"

/**
 * The delete-child response uses "success" with "error_message", unlike the "login_success" and
 * "error_msg" pair of the login family.
 */
const val PFLDeleteChildResponseSuccess = "success"
const val PFLDeleteChildResponseErrorMessage = "error_message"
const val PFLDeleteChildResponseUserProfile = "user_profile"
const val PFLDeleteChildResponseChildren = "children"
const val PFLDeleteChildRequestTzOffset = "tz_offset"

/**
 * "about_classes_url" parallels the catalog's "about_catalog_url". "default_category" and
 * "categories" equal the catalog response keys.
 */
const val PFLVIdeoClassesResponseAboutClassesUrl = "about_classes_url";
const val PFLVideoClassesResponseDefaultCategory = "default_category";
const val PFLVideoClassesResponseClasses = "classes";
const val PFLVideoClassesResponseCategories = "categories";
const val PFLVideoClassesRequestTzOffset = "tz_offset";
/**
 * The single-class request shares "tz_offset" and "class_id" with other groups. Its response key
 * is "class".
 */
const val PFLVideoClassRequestTzOffset = "tz_offset";
const val PFLVideoClassRequestClassId = "class_id";
const val PFLVideoClassResponseClass = "class";

/**
 * PFLDeleteAccountResponseNotifyMessage holds "notice_message", a string that does not follow the
 * constant's name.
 */
const val PFLDeleteAccountResponseSuccess = "success";
const val PFLDeleteAccountResponseErrorMessage = "error_message";
const val PFLDeleteAccountResponseNotifyMessage = "notice_message";
const val PFLDeleteAccountResponseShowDeviceSettingsButton = "show_device_settings_button";
const val PFLDeleteAccountRequestUserId = "user_id";
const val PFLDeleteAccountRequestLastKnownToken = "last_known_token";
const val PFLDeleteAccountRequestTzOffset = "tz_offset";

/**
 * Milestone list response keys: three lists (current, upcoming, featured), plus a title and text
 * that the names tie to the case with no milestones.
 */
const val PFLMilestonesRequestTzOffset = "tz_offset";
const val PFLMilestonesResponseCurrentMilestones = "current_milestones"
const val PFLMilestonesResponseUpcomingMilestones = "upcoming_milestones"
const val PFLMilestonesResponseFeaturedMilestones = "featured_milestones"
const val PFLMilestonesResponseNoMilestonesTitle = "no_milestones_title"
const val PFLMilestonesResponseNoMilestonesText = "no_milestones_text"

/**
 * Milestone keys. The category values (Cognitive through Unknown) are capitalized words, and
 * "JustForFun" is written in camel case, unlike the snake_case keys everywhere else.
 */
const val PFLMilestoneMilestoneId = "milestone_id";
const val PFLMilestoneCategoryId = "category_id";
const val PFLMilestoneCategoryDisplay = "category_display";
const val PFLMilestoneCategoryCognitive = "Cognitive";
const val PFLMilestoneCategoryPhysical = "Physical";
const val PFLMilestoneCategoryJustForFun = "JustForFun";
const val PFLMilestoneCategoryLanguage = "Language";
const val PFLMilestoneCategorySocial = "Social";
const val PFLMilestoneCategoryUnknown = "Unknown";
const val PFLMilestoneSubcategoryDisplay = "subcategory_display";
const val PFLMilestoneMinAge = "min_age";
const val PFLMilestoneMaxAge = "max_age";
/**
 * The share, photo and template keys from "share_text" to "template_date_color" are declared again
 * with identical values as PFLTimelineMoment... keys.
 */
const val PFLMilestoneShareText = "share_text";
const val PFLMilestoneStockPhotoUrl = "stock_photo_url";
const val PFLMilestoneSocialSharePrompt = "social_share_prompt";
const val PFLMilestoneTemplatePhotoUrl = "template_photo_url";
const val PFLMilestoneTemplateBannerColor = "template_banner_color";
const val PFLMilestoneTemplateDateColor = "template_date_color";
const val PFLMilestonePartnerMilestone = "partner_milestone";
const val PFLMilestoneExampleText = "example_text";
const val PFLMilestoneText = "milestone_text";
const val PFLMilestoneActivityCount = "activity_count";

/**
 * "activities" is also the routine and stage activities key.
 */
const val PFLMilestoneGamesResponseActivities = "activities"

/**
 * Invite caregiver request keys, plus a "resend" key. The response uses "invite_success" and
 * "invite" rather than plain "success".
 */
const val PFLInviteCaregiverRequestInviteeEmail = "invitee_email";
const val PFLInviteCaregiverRequestInviteeName = "invitee_name";
const val PFLInviteCaregiverRequestRelationship = "relationship";
const val PFLInviteCaregiverRequestChildIds = "child_ids";
const val PFLInviteCaregiverRequestResend = "resend";
const val PFLInviteCaregiverResponseErrorMessage = "error_message";
const val PFLInviteCaregiverResponseInviteSuccess = "invite_success";
const val PFLInviteCaregiverResponseInvite = "invite";

/**
 * The delete, unlink and decline caregiver responses all use the same pair, "error_message" and
 * "success".
 */
const val PFLDeleteInviteCaregiverResponseErrorMessage = "error_message";
const val PFLDeleteInviteCaregiverResponseSuccess = "success";

const val PFLUnlinkCaregiverResponseErrorMessage = "error_message";
const val PFLUnlinkCaregiverResponseSuccess = "success";
const val PFLUnlinkCaregiverRequestCaregiverId = "caregiver_id";
const val PFLUnlinkCaregiverRequestTzOffset = "tz_offset";

const val PFLDeclineInviteCaregiverResponseErrorMessage = "error_message";
const val PFLDeclineInviteCaregiverResponseSuccess = "success";

/**
 * "accepted_invitee_id" appears in no other group. The accept-link request keys that follow repeat
 * the create-account strings "first_name", "country_code", "provider_id" and "provider".
 */
const val PFLInviteAcceptedInviteeId = "accepted_invitee_id";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestFirstName = "first_name";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestLastName = "last_name";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestEmail = "email";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestInviteId = "invite_id";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestTzOffset = "tz_offset";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestCountryCode = "country_code";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestProviderId = "provider_id";
const val PFLCreateOrUpdateUserAndAcceptLinkRequestProvider = "provider";
/**
 * The accept-link response uses "link_success" with "error_msg".
 */
const val PFLCreateOrUpdateUserAndAcceptLinkResponseLinkSuccess = "link_success";
const val PFLCreateOrUpdateUserAndAcceptLinkResponseErrorMessage = "error_msg";
const val PFLCreateOrUpdateUserAndAcceptLinkResponseUserProfile = "user_profile";
const val PFLCreateOrUpdateUserAndAcceptLinkResponseChildren = "children";

/**
 * Invite-friends response keys: a title, a prompt and its call-to-action, a share link, and one
 * share text each for email (with a subject), SMS, fb and other channels.
 */
const val PFLGetInviteFriendsInfoRequestTzOffset = "tz_offset";
const val PFLGetInviteFriendsInfoResponseTitle = "title";
const val PFLGetInviteFriendsInfoResponsePrompt = "prompt";
const val PFLGetInviteFriendsInfoResponsePromptCTA = "prompt_cta";
const val PFLGetInviteFriendsInfoResponseHowItWorksText = "how_it_works_text";
const val PFLGetInviteFriendsInfoResponseShareLink = "share_link";
const val PFLGetInviteFriendsInfoResponseEmailShareSubject = "email_share_subject";
const val PFLGetInviteFriendsInfoResponseEmailShareText = "email_share_text";
const val PFLGetInviteFriendsInfoResponseSMSShareText = "sms_share_text";
const val PFLGetInviteFriendsInfoResponseFBShareText = "fb_share_text";
const val PFLGetInviteFriendsInfoResponseOtherShareText = "other_share_text";

/**
 * The promo code response returns "user_profile" beside "success" and "error_message".
 */
const val PFLUsePromoCodeRequestPromoCode = "promo_code";
const val PFLUsePromoCodeRequestTzOffset = "tz_offset";
const val PFLUsePromoCodeResponseErrorMessage = "error_message";
const val PFLUsePromoCodeResponseSuccess = "success";
const val PFLUsePromoCodeResponseUserProfile = "user_profile";

/**
 * Partner content responses add "success_message" beside "error_message".
 */
const val PFLActivatePartnerContentRequestPartnerCode = "partner_code"
const val PFLActivatePartnerContentRequestTzOffset = "tz_offset"
const val PFLActivatePartnerContentResponseErrorMessage = "error_message"
const val PFLActivatePartnerContentResponseSuccess = "success"
const val PFLActivatePartnerContentResponseSuccessMessage = "success_message"
const val PFLActivatePartnerContentResponseUserProfile = "user_profile"

const val PFLNotifyComingSoonVideoClassRequestTzOffset = "tz_offset";
const val PFLNotifyComingSoonVideoClassRequestClassId = "class_id";
const val PFLNotifyComingSoonVideoClassResponseSuccess = "success";

/**
 * "pay_wall_flags" here equals PFLUserProfilePayWallFlags, so both groups read the same key.
 */
const val PFLAppFlagsResponsePayWallFlags = "pay_wall_flags"
const val PFLAppFlagsResponseFirstUseFlags = "first_use_flags"
const val PFLAppFlagsResponseShareMessage = "share_message"
const val PFLAppFlagsResponseManageSubscriptionsURL = "manage_subscriptions_url"
const val PFLAppFlagsResponseTermsAndPrivacyURL = "terms_and_privacy_url"
const val PFLAppFlagsResponseRateTheAppURL = "rate_the_app_url"
const val PFLAppFlagsResponseContactUsURL = "contact_us_url"
const val PFLAppFlagsResponseDeleteAccountURL = "delete_account_url"
const val PFLAppFlagsResponseDeleteAccountDidYouKnowMessage = "delete_account_did_you_know"
const val PFLAppFlagsResponseWhoWeAreURL = "who_we_are_url"
/**
 * Paywall product keys. "all_pay_wall_products" and "pay_wall_products" are two list keys, and
 * each per-product field carries the prefix "pay_wall_product_".
 * PFLAppFlagsResponsePayWallProductDescription holds a string ending in "_template", as the
 * disclaimer key does.
 */
const val PFLAppFlagsResponseAllPaywallProducts = "all_pay_wall_products"
const val PFLAppFlagsResponseRatingFlags = "rating_flags"
const val PFLAppFlagsResponsePayWallProductHeadline = "pay_wall_product_headline"
const val PFLAppFlagsResponsePayWallProductMonthDuration = "pay_wall_product_month_duration"
const val PFLAppFlagsResponsePayWallProductTrialMessage = "pay_wall_product_trial_message"
const val PFLAppFlagsResponsePayWallProductFrequency = "pay_wall_product_frequency"
const val PFLAppFlagsResponsePayWallProductDividePrice = "pay_wall_product_divide_price"
const val PFLAppFlagsResponsePayWallProductIsCancelable = "pay_wall_product_is_cancelable"
const val PFLAppFlagsResponsePayWallProductIsConsumable = "pay_wall_product_is_consumable"
const val PFLAppFlagsResponsePayWallProductId = "pay_wall_product_id"
const val PFLAppFlagsResponsePayWallProductDescription = "pay_wall_product_description_template"
const val PFLAppFlagsResponsePayWallProductIsPurchasableInApp = "pay_wall_product_is_purchasable_in_app"
const val PFLAppFlagsResponsePayWallProductDisclaimerTemplate = "pay_wall_product_disclaimer_template"
const val PFLAppFlagsResponsePayWallProducts = "pay_wall_products"
const val PFLAppFlagsResponsePayWallFeatures = "pay_wall_features"
/**
 * "text" is shared with PFLAppFlagsResponseFirstUseScreenText and PFLTipText.
 */
const val PFLAppFlagsResponsePayWallFeatureText = "text";
const val PFLAppFlagsResponseFirstUseScreenStrings = "first_use_screen_strings"
/**
 * Rating keys "num_activities_complete" and "num_milestones_complete". Only their names are given
 * here, not any threshold values.
 */
const val PFLAppFlagsResponseRatingNumActivitiesComplete = "num_activities_complete"
const val PFLAppFlagsResponseRatingNumMilestonesComplete = "num_milestones_complete"
const val PFLAppFlagsResponseFirstUseScreenTitle = "title"
const val PFLAppFlagsResponseFirstUseScreenText = "text"
const val PFLAppFlagsResponseFirstUseScreenButtonText = "button_text"
const val PFLAppFlagsResponsePayWallButtonText = "pay_wall_button_text"

/**
 * The timeline request sends "page_key" and "limit". The response returns "next_page_key" and
 * "moments".
 */
const val PFLTimelineRequestPageKey = "page_key";
const val PFLTimelineRequestLimit = "limit";
const val PFLTimelineResponseNextPageKey = "next_page_key";
const val PFLTimelineResponseMoments = "moments";

/**
 * Timeline moment keys. "activity_milestone_ids" and "milestone_categories" are plural names,
 * distinct from the single "milestone_id".
 */
const val PFLTimelineMomentMomentId = "moment_id";
const val PFLTimelineMomentMomentType = "moment_type";
const val PFLTimelineMomentMomentUserId = "moment_user_id";
const val PFLTimelineMomentDay = "day";
const val PFLTimelineMomentTitle = "title";
const val PFLTimelineMomentComment = "comment";
const val PFLTimelineMomentThumbnailUrl = "thumbnail_url";
const val PFLTimelineMomentImageUrl = "image_url";
const val PFLTimelineMomentNoticeJson = "notice_json";
const val PFLTimelineMomentActivityId = "activity_id";
const val PFLTimelineMomentActivityMilestoneIds = "activity_milestone_ids";
const val PFLTimelineMomentMilestoneId = "milestone_id";
const val PFLTimelineMomentMilestoneCategories = "milestone_categories";
const val PFLTimelineMomentShareText = "share_text";
const val PFLTimelineMomentStockPhotoUrl = "stock_photo_url";
const val PFLTimelineMomentSocialSharePrompt = "social_share_prompt";
const val PFLTimelineMomentTemplatePhotoUrl = "template_photo_url";
const val PFLTimelineMomentTemplateBannerColor = "template_banner_color";
const val PFLTimelineMomentTemplateDateColor = "template_date_color";
const val PFLTimelineMomentArtworkImageUrl = "artwork_image_url";
const val PFLTimelineMomentArtworkThumbnailUrl = "artwork_thumbnail_url";

/**
 * Moment type codes run from 1 to 4. Zero is not among them, so a zero type matches none of the
 * four names.
 */
const val PFLTimelineMomentTypeActivity = 1;
const val PFLTimelineMomentTypeMilestone = 2;
const val PFLTimelineMomentTypeBirthday = 3;
const val PFLTimelineMomentTypeWelcome = 4;

/**
 * Tip keys. "category" is singular, unlike the "categories" used by catalog and video keys.
 */
const val PFLTipId = "tip_id";
const val PFLTipTitle = "title";
const val PFLTipText = "text";
const val PFLTipCategory = "category";
const val PFLTipSpecialistImageUrl = "specialist_image_url";
const val PFLTipSpecialistName = "specialist_name";
const val PFLTipSpecialistTitle = "specialist_title";

/**
 * Tip-of-week sections use "section_title" and "section_activities", while stage activity sections
 * use bare "title" and "activities".
 */
const val PFLGetTipOfWeekRequestTzOffset = "tz_offset";
const val PFLGetTipOfWeekRequestTipId = "tip_id";
const val PFLGetTipOfWeekResponseTipOfWeek = "tip_of_week";
const val PFLGetTipOfWeekResponseSections = "sections";
const val PFLGetTipOfWeekResponseSectionTitle = "section_title";
const val PFLGetTipOfWeekResponseSectionActivities = "section_activities";

/**
 * Activity detail keys. The photo list key is "activity_photos", and each photo inside it uses the
 * PFLRoutineActivityPhoto... keys below.
 */
const val PFLRoutineActivityLyrics = "lyrics";
const val PFLRoutineActivityWhatsEncouragedDescription = "whats_encouraged_description";
const val PFLRoutineActivityWhatsEncouragedSkills = "whats_encouraged_skills";
const val PFLRoutineActivityWhatToLookForTips = "what_to_look_for_tips";
const val PFLRoutineActivityWhatToDoSteps = "what_to_do_steps";
const val PFLRoutineActivityMaterials = "materials";
const val PFLRoutineActivityPhotos = "activity_photos";
const val PFLRoutineActivityAudioUrl = "audio_url";

const val PFLRoutineActivityPhotoActivityId = "activity_id";
const val PFLRoutineActivityPhotoThumbnailUrl = "thumbnail_url";
const val PFLRoutineActivityPhotoUrl = "photo_url";
const val PFLRoutineActivityPhotoTimestamp = "timestamp";

/**
 * The completed-info key wraps day, activity id, comment, feedback and the completing user's id.
 */
const val PFLActivityCompletedInfo = "completed_info";
const val PFLActivityCompletedInfoDay = "day";
const val PFLActivityCompletedInfoActivityId = "activity_id";
const val PFLActivityCompletedInfoComment = "comment";
const val PFLActivityCompletedInfoFeedback = "feedback";
const val PFLActivityCompletedInfoCompletedUserId = "completed_user_id";
/**
 * Feedback codes rise with difficulty: too easy is 1, just right is 2 and too hard is 3. Comparing
 * them as Ints therefore follows that order; for example, 1 < 3 puts too easy before too hard.
 */
const val PFLActivityFeedbackTooEasy = 1;
const val PFLActivityFeedbackJustRight = 2;
const val PFLActivityFeedbackTooHard = 3;

const val PFLGetActivityRequestChildId = "child_id";
const val PFLGetActivityResponseActivity = "activity";

/**
 * The feedback request carries "feedback", "comment" and "date_override". Its response reports
 * "moment_updated" alongside "error_message".
 */
const val PFLActivityFeedbackRequestTzOffset = "tz_offset";
const val PFLActivityFeedbackRequestChildId = "child_id";
const val PFLActivityFeedbackRequestFeedback = "feedback";
const val PFLActivityFeedbackRequestComment = "comment";
const val PFLActivityFeedbackRequestDateOverride = "date_override";
const val PFLActivityFeedbackResponseErrorMessage = "error_message";
const val PFLActivityFeedbackResponseMomentUpdated = "moment_updated";

/**
 * Reminder keys. The day and time are separate fields, "reminder_day" and "reminder_time".
 */
const val PFLActivityReminder = "reminder";
const val PFLActivityReminderReminderId = "reminder_id";
const val PFLActivityReminderActivityId = "activity_id";
const val PFLActivityReminderReminderDay = "reminder_day";
const val PFLActivityReminderReminderTime = "reminder_time";

const val PFLGetActivityShareInfoRequestTzOffset = "tz_offset";
const val PFLGetActivityShareInfoRequestChildId = "child_id";
const val PFLGetActivityShareInfoResponseShareMessage = "share_message";

/**
 * Push token request keys. By name, "environment" pairs with PFLEnvironmentRelease and
 * PFLEnvironmentDebug at the top of the file.
 */
const val PFLSetPushTokenRequestToken = "token";
const val PFLSetPushTokenRequestEnvironment = "environment";

/**
 * App context request keys: notification, badge, alert and sound permission flags, followed by the
 * eight attribution keys.
 */
const val PFLUserAppContextRequestTzOffset = "tz_offset";
const val PFLUserAppContextRequestNotificationsEnabled = "notifications_enabled";
const val PFLUserAppContextRequestBadgeAllowed = "badge_allowed";
const val PFLUserAppContextRequestAlertAllowed = "alert_allowed";
const val PFLUserAppContextRequestSoundAllowed = "sound_allowed";
const val PFLUserAppContextRequestBranchCampaign = "campaign"
const val PFLUserAppContextRequestBranchChannel = "channel"
const val PFLUserAppContextRequestBranchFeature = "feature"
const val PFLUserAppContextRequestBranchAdFormat = "ad_format"
const val PFLUserAppContextRequestBranchTags = "tags"
const val PFLUserAppContextRequestBranchIsFirstSession = "is_first_session"
const val PFLUserAppContextRequestBranchReferringLink = "referring_link"
const val PFLUserAppContextRequestBranchCampaignId = "campaign_id"
/**
 * "locale_country_code" differs from the "country_code" used by the create-account and accept-link
 * requests.
 */
const val PFLUserAppContextRequestLocaleCountryCode = "locale_country_code"

const val PFLStageDetailsUrl = "details_url";
const val PFLStageDetailsMessage = "details_message";

/**
 * Sample milestone request keys drop the "child_" prefix that the create-account request uses for
 * the same fields.
 */
const val PFLSampleMilestonesRequestChildFirstName = "first_name";
const val PFLSampleMilestonesRequestChildGender = "gender";
const val PFLSampleMilestonesRequestChildBirthdateStr = "birthdate_str";
const val PFLSampleMilestonesRequestChildOriginalDueDateStr = "original_due_date_str";

const val PFLSampleMilestonesResponseMilestones = "milestones";
const val PFLSampleMilestonesResponseErrorMessage = "error_message";

/**
 * Milestone-complete request keys. The photo travels as "photo_base64" with a separate
 * "content_type", and the day as "day_string".
 */
const val PFLMilestoneCompleteRequestDayString = "day_string"
const val PFLMilestoneCompleteRequestComment = "comment"
const val PFLMilestoneCompleteRequestPhotoBase64 = "photo_base64"
const val PFLMilestoneCompleteRequestContentType = "content_type"
const val PFLMilestoneCompleteRequestTzOffset = "tz_offset"

const val PFLMilestoneCompleteResponseMoment = "moment"

/**
 * The restore, refresh and new purchase groups use identical strings: "purchase_tokens",
 * "purchase_token_skus", "user_profile", "success" and "error_message".
 */
const val PFLRestoreAndroidInAppPurchaseRequestPurchaseTokens = "purchase_tokens"
const val PFLRestoreAndroidInAppPurchaseRequestPurchaseTokenSkus = "purchase_token_skus"

const val PFLRestoreAndroidInAppPurchaseResponseUserProfile = "user_profile"
const val PFLRestoreAndroidInAppPurchaseResponseSuccess = "success"
const val PFLRestoreAndroidInAppPurchaseResponseErrorMessage = "error_message"

const val PFLRefreshAndroidInAppPurchaseRequestPurchaseTokens = "purchase_tokens"
const val PFLRefreshAndroidInAppPurchaseRequestPurchaseTokenSkus = "purchase_token_skus"

const val PFLRefreshAndroidInAppPurchaseResponseUserProfile = "user_profile"
const val PFLRefreshAndroidInAppPurchaseResponseSuccess = "success"
const val PFLRefreshAndroidInAppPurchaseResponseErrorMessage = "error_message"

const val PFLNewAndroidInAppPurchaseRequestPurchaseTokens = "purchase_tokens"
const val PFLNewAndroidInAppPurchaseRequestPurchaseTokenSkus = "purchase_token_skus"
const val PFLNewAndroidInAppPurchaseResponseUserProfile = "user_profile"
const val PFLNewAndroidInAppPurchaseResponseSuccess = "success"
const val PFLNewAndroidInAppPurchaseResponseErrorMessage = "error_message"

/**
 * Weekly summary response keys: a total, a per-category count, a user message and memorable
 * moments.
 */
const val PFLWeeklySummaryRequestTzOffset = "tz_offset"
const val PFLWeeklySummaryResponseTotalGames = "total_games"
const val PFLWeeklySummaryResponseGameCountByCategory = "game_count_by_category"
const val PFLWeeklySummaryResponseUserMessage = "user_message"
const val PFLWeeklySummaryResponseMemorableMoments = "memorable_moments"

/**
 * Moment details response keys "moment" and "activity" recur elsewhere, as
 * PFLMilestoneCompleteResponseMoment and PFLGetActivityResponseActivity.
 */
const val PFLMomentDetailsRequestTzOffset = "tz_offset"
const val PFLMomentDetailsResponseMoment = "moment"
const val PFLMomentDetailsResponseActivity = "activity"

/**
 * Past routines V2 response keys: sections, a badge number, and trial-expired and out-of-range
 * flags.
 */
const val PFLPastRoutinesRequestV2TzOffset = "tz_offset"
const val PFLPastRoutinesResponseV2Sections = "sections"
const val PFLPastRoutinesResponseV2BadgeNumber = "badge_number"
const val PFLPastRoutinesResponseV2TrialExpired = "trial_expired"
const val PFLPastRoutinesResponseV2ChildOutsideRange = "child_outside_range"

/**
 * The video-played request sends a video id and a "saw_paywall" value. Its response holds only
 * "success".
 */
const val PFLVideoPlayedRequestTzOffset = "tz_offset"
const val PFLVideoPlayedRequestVideoId = "video_id"
const val PFLVideoPlayedRequestSawPaywall = "saw_paywall"

const val PFLVideoPlayedResponseSuccess = "success"
