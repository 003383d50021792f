/*
 * Turns server JSON into view-model objects. A PFLAPIManager instantiates a PFLAPIResponse
 * subclass from the request's responseClassName, and that subclass fills itself by calling the
 * top-level helpers here. The helpers nest: a user profile pulls in caregivers, invites and
 * paywall flags, and an activity pulls in milestone maps, completion info and a reminder. Missing
 * optional fields fall back to the JSON library's defaults or stay unset. A missing required
 * field, read with getString, getInt or getJSONArray, throws JSONException, and a bad date throws
 * ParseException; both are declared on populateUsingJSONObject. Most list helpers return null for
 * a null array and a list for a non-null one.
 */
package com.valnotro.fetchers

import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import com.valnotro.playfully.R
import com.valnotro.utilities.getServerDateFormatter
import com.valnotro.utilities.getServerMonthDateTimeDateFormatter
import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.ActivityPhoto
import com.valnotro.viewmodels.Card
import com.valnotro.viewmodels.Caregiver
import com.valnotro.viewmodels.CatalogCategory
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.CompletedActivityInfo
import com.valnotro.viewmodels.Invite
import com.valnotro.viewmodels.LightActivity
import com.valnotro.viewmodels.Milestone
import com.valnotro.viewmodels.Moment
import com.valnotro.viewmodels.PayWallFeature
import com.valnotro.viewmodels.PayWallFlags
import com.valnotro.viewmodels.PayWallProduct
import com.valnotro.viewmodels.Reminder
import com.valnotro.viewmodels.Routine
import com.valnotro.viewmodels.RoutineSection
import com.valnotro.viewmodels.Stage
import com.valnotro.viewmodels.StageActivitySection
import com.valnotro.viewmodels.Tip
import com.valnotro.viewmodels.UserProfile
import com.valnotro.viewmodels.VideoClass
import com.valnotro.viewmodels.WhatToLookFor
import org.json.JSONArray

/**
 * For every request, you have to create an unmarshall class to handle the response &
 * put it in here =>  "com.valnotro.fetchers"
 *
 * This is a class for server responses. When we create requests, we have to specify which
 * of these classes should be instantiated based on the request's response. This always
 * parses out a JSON object that the server sends back.
 */
abstract class PFLAPIResponse {
    /**
     * PFLAPIManager creates the subclass reflectively with newInstance and then calls this once,
     * so each subclass needs a public no-argument constructor; the declared exceptions come from
     * the helpers below.
     */
    @Throws(ParseException::class, JSONException::class)
    abstract fun populateUsingJSONObject(serverJson: JSONObject)
}

/**
 * The error codes form one consecutive block from 100 to 111 with distinct values, so code can
 * compare against them directly.
 */
const val PFL_NETWORK_ERROR_UNKNOWN = 100
const val PFL_NETWORK_ERROR_NO_NETWORK = 101
const val PFL_NETWORK_ERROR_INVALID_ARGUMENT = 102
const val PFL_NETWORK_ERROR_ALREADY_IN_FLIGHT = 103
const val PFL_NETWORK_ERROR_TIMEOUT = 104
const val PFL_NETWORK_AUTH_ERROR = 105
const val PFL_NETWORK_AUTH_ERROR_MAX_RETRIES_REACHED = 106
const val PFL_NETWORK_AUTH_ERROR_REFRESH_TOKEN_FAILED = 107
const val PFL_NETWORK_GENERAL_SERVER_ERROR = 108
const val PFL_NETWORK_SERVER_DATA_PARSE_ERROR = 109
const val PFL_NETWORK_ERROR_FORBIDDEN = 110
const val PFL_NETWORK_ERROR_CANCELED = 111

/**
 * Returns null when the key is missing or its value is not an object; otherwise a missing user_id,
 * first_name, email, account_status or provider throws JSONException before anything is returned.
 */
fun populateUserProfileFromJSON(serverJson: JSONObject, key: String): UserProfile? {
    val userProfile = serverJson.optJSONObject(key)
    if (userProfile != null) {
        val user = UserProfile()

        user.userID = userProfile.getString("user_id")
        user.firstName = userProfile.getString("first_name")
        // Optional strings read with optString become an empty string, not null, when absent.
        user.lastName = userProfile.optString("last_name")
        user.email = userProfile.getString("email")
        user.accountStatus = userProfile.getInt("account_status")
        user.provider = userProfile.getInt("provider")
        user.providerID = userProfile.optString("provider_id")
        // The expiration date is parsed only when it is present and non-blank, so a profile
        // without one keeps the UserProfile default; a malformed value throws ParseException out
        // of the whole parse.
        val expDate = userProfile.optString("account_expiration_date")
        if (!expDate.isNullOrBlank()) {
            user.accountExpirationDate = getServerDateFormatter().parse(expDate!!)
        }
        // Flags go through populateBoolFromJSON, so true, 1, "1" and "true" all count as set,
        // while anything else, a missing key included, counts as false.
        user.accountExpired = populateBoolFromJSON(userProfile, "account_expired")
        user.inTrialPeriod = populateBoolFromJSON(userProfile, "in_trial_period")
        user.currentProductId = userProfile.optString("current_product_id")

        (userProfile.optJSONArray("linked_caregivers"))?.let {
            user.linkedCaregivers = getLinkedCaregiverList(it)
        }

        (userProfile.optJSONArray("invites_sent"))?.let {
            user.invitesSent = getInvitesFromJSON(it)
        }

        (userProfile.optJSONArray("invites_received"))?.let {
            user.invitesReceived = getInvitesFromJSON(it)
        }

        user.canHaveFreeTrial = populateBoolFromJSON(userProfile, "can_have_free_trial")
        user.settingsInviteTitle = userProfile.optString("settings_invite_title")
        user.canSeeClassesTab = populateBoolFromJSON(userProfile, "can_see_classes_tab")

        user.androidShowFreeTrialPaywall = populateBoolFromJSON(userProfile, "android_show_free_trial_paywall")
        (userProfile.optJSONObject("pay_wall_flags"))?.let {
            user.payWallFlags = populatePayWallFlagsFromDictionary(it)
        }

        (userProfile.optJSONObject("free_trial_pay_wall_flags"))?.let {
            user.freeTrialPayWallFlags = populatePayWallFlagsFromDictionary(it)
        }

        return user
    }

    return null
}

/**
 * Returns null when the key is missing; otherwise it builds one ChildProfile per array element in
 * order, and a non-object element makes getJSONObject throw JSONException.
 */
fun populateChildProfileListFromJSON(serverJson: JSONObject, key: String): ArrayList<ChildProfile>? {
    serverJson.optJSONArray(key)?.let {
        val len = it.length()
        return ArrayList<ChildProfile>().apply {
            for (i in 0 until len) {
                val child = populateChildProfileFromJSON(it.getJSONObject(i))
                if (child != null) {
                    this.add(child)
                }
            }
        }
    }

    return null
}

/**
 * Returns null only for a null argument; child_id, first_name and gender are required.
 */
fun populateChildProfileFromJSON(childProfileJson: JSONObject?): ChildProfile? {
    if (childProfileJson != null) {
        val child = ChildProfile()
        child.childId = childProfileJson.getString("child_id")
        child.firstName = childProfileJson.getString("first_name")
        child.lastName = childProfileJson.optString("last_name")
        child.gender = childProfileJson.getInt("gender")
        val childBirthday = childProfileJson.optString("birthday")
        // Birthday and original due date are each parsed with the server date formatter only when
        // non-blank; a blank or absent value leaves the field unset.
        if (!childBirthday.isNullOrBlank()) {
            child.birthdate = getServerDateFormatter().parse(childBirthday!!)
        }
        val originalDueDate = childProfileJson.optString("original_due_date")
        if (!originalDueDate.isNullOrBlank()) {
            child.originalDueDate = getServerDateFormatter().parse(originalDueDate!!)
        }
        // Ages default to 0 when the server omits them, so a real 0 cannot be told apart from a
        // missing value here.
        child.serverAge = childProfileJson.optInt("age_in_months")
        child.serverCorrectedAge = childProfileJson.optInt("corrected_age_in_months")

        child.profileText = childProfileJson.optString("profile_text")
        child.photoURL = childProfileJson.optString("image_url")
        child.thumbnailURL = childProfileJson.optString("thumbnail_url")

        val ids = childProfileJson.optJSONArray("caregiver_ids")
        if (ids != null) {
            child.caregiverIDs = ArrayList()
            // len is the last index, so the inclusive range covers every element: three ids give
            // 0..2, and an empty array gives 0..-1, which runs no iterations and leaves an empty
            // list.
            val len = ids.length() - 1
            for (i in 0..len) {
                child.caregiverIDs!!.add(ids.getString(i))
            }
        }

        child.isPrimary = populateBoolFromJSON(childProfileJson, "is_primary")
        return child
    }

    return null
}

/**
 * Accepts the loose encodings a server may use for a flag: a JSON boolean as it is, the integer 1,
 * or the strings "1" and "true"; 0, 2, "yes", "TRUE", a Long or Double value, a missing key and
 * JSON null all yield false.
 */
fun populateBoolFromJSON(serverJson: JSONObject, key: String): Boolean {
    return when(val obj = serverJson.opt(key)) {
        is Boolean -> obj
        is Int -> obj == 1
        is String -> obj == "1" || obj == "true"
        else -> false
    }
}

/**
 * Returns null for a null array; otherwise the recognised cards in their original order, and
 * card_type is read with getString, so an element without it throws JSONException rather than
 * being skipped.
 */
fun getCardsFromRoutineResponse(cards: JSONArray?): ArrayList<Card>? {
    if (cards == null) return null
    val result = ArrayList<Card>()
    for (i in 0 until cards.length()) {
        val card = cards.getJSONObject(i)
        Card().apply {
            // unknown card types are skipped
            when (card.getString("card_type")) {
                "activity" -> {
                    // Numeric type codes per card_type are activity 1, pay_wall 2, weekly_summary
                    // 3, web_view 4 and coming_soon 5, so any comparison on Card.type must use
                    // these exact values.
                    type = 1
                    // An activity card has no title or prompt of its own; its content is the
                    // nested activity object, which becomes null when missing.
                    activity = translateActivityFromResponse(card.optJSONObject("activity"))
                    result.add(this)
                }
                "weekly_summary" -> {
                    type = 3
                    title = card.optString("card_title")
                    prompt = card.optString("card_prompt")
                    buttonTitle = card.optString("card_button_title")
                    result.add(this)
                }
                "coming_soon" -> {
                    type = 5
                    title = card.optString("card_title")
                    prompt = card.optString("card_prompt")
                    buttonTitle = card.optString("card_button_title")
                    // coming_soon is the only card that gets a subtitle, and web_view is the only
                    // one that gets a URL.
                    subtitle = card.optString("card_subtitle")
                    result.add(this)
                }
                "web_view" -> {
                    type = 4
                    title = card.optString("card_title")
                    prompt = card.optString("card_prompt")
                    buttonTitle = card.optString("card_button_title")
                    webViewUrl = card.optString("webview_url")
                    result.add(this)
                }
                "pay_wall" -> {
                    type = 2
                    title = card.optString("card_title")
                    prompt = card.optString("card_prompt")
                    buttonTitle = card.optString("card_button_title")
                    result.add(this)
                }
            }
        }
    }
    return result
}

/**
 * Matching is exact and case-sensitive: "Physical" gives "physical" and "JustForFun" gives
 * "justForFun", while "physical" or null give null, which callers use to drop unknown categories.
 */
fun getTranslatedMilestoneCategory(serverMilestone: String?): String? {
    return when(serverMilestone) {
        "Physical" -> "physical"
        "Cognitive" -> "cognitive"
        "Social" -> "social"
        "Language" -> "language"
        "JustForFun" -> "justForFun"
        else -> null
    }
}

/**
 * Returns null for a null array; each element must be an object with milestone_id, milestone_text,
 * subcategory_display, category_display and category_id, or JSONException is thrown.
 */
fun translateMilestonesFromResponse(milestoneJsonArray: JSONArray?): ArrayList<Milestone>? {
    if (milestoneJsonArray == null) return null
    val milestones = ArrayList<Milestone>()
    for (i in 0 until milestoneJsonArray.length()) {
        val jsonObject = milestoneJsonArray.getJSONObject(i)
        val milestone = Milestone().apply {
            milestoneId = jsonObject.getString("milestone_id")
            milestoneText = jsonObject.getString("milestone_text")
            // With an explicit null fallback, a missing example text stays null instead of
            // becoming an empty string.
            exampleText = jsonObject.optString("example_text", null)
            minAge = jsonObject.optInt("min_age")
            maxAge = jsonObject.optInt("max_age")
            milestoneSubcategory = jsonObject.getString("subcategory_display")
            milestoneCategory = jsonObject.getString("category_display")
            categoryId = jsonObject.getString("category_id")
            // The skill key is derived from the category id through the same translation, so it is
            // null whenever the id is not one of the five recognised names.
            milestoneSkillKey = getTranslatedMilestoneCategory(categoryId)
            activityCount = jsonObject.optInt("activity_count")
            stockPhotoUrl = jsonObject.optString("stock_photo_url")
            templatePhotoUrl = jsonObject.optString("template_photo_url")
            templateBannerColor = jsonObject.optString("template_banner_color")
            templateDateColor = jsonObject.optString("template_date_color")
            socialSharePrompt = jsonObject.optString("social_share_prompt")
            shareText = jsonObject.optString("share_text")
            partnerMilestone = populateBoolFromJSON(jsonObject, "partner_milestone")
        }
        milestones.add(milestone)
    }

    return milestones
}

/**
 * Builds a map from translated category key to its milestones. Server keys that do not translate
 * are dropped, and each key's value must be an array or getJSONArray throws, so an object with
 * keys "Physical" and "Other" yields a map holding only "physical".
 */
fun populateMilestoneDictionaryFromJSON(milestoneMap: JSONObject?): HashMap<String, ArrayList<Milestone>>? {
    if (milestoneMap == null) return null

    val result = HashMap<String, ArrayList<Milestone>>()
    milestoneMap.keys().forEach {
        val milestoneCat = getTranslatedMilestoneCategory(it)
        val items = translateMilestonesFromResponse(milestoneMap.getJSONArray(it))
        if (milestoneCat != null && items != null) {
            result[milestoneCat] = items
        }
    }
    return result
}

/**
 * Returns null when there is no completed_info object; activity_id and completed_user_id are
 * required.
 */
fun populateCompletedInfoFromJson(completedInfoJson: JSONObject?): CompletedActivityInfo? {
    if (completedInfoJson == null) return null

    return CompletedActivityInfo().apply {
        activityId = completedInfoJson.getString("activity_id")
        completedUserId = completedInfoJson.getString("completed_user_id")
        // server feedback 1/2/3 maps to 100/101/102
        val feedbackNum = completedInfoJson.optInt("feedback")
        // Any other feedback value, including a missing one read as 0, leaves feedback at its
        // CompletedActivityInfo default.
        if (feedbackNum == 1) {
            feedback = 100
        }
        else if (feedbackNum == 3) {
            feedback = 102
        }
        else if (feedbackNum == 2) {
            feedback = 101
        }
        comment = completedInfoJson.optString("comment")
        // The day is parsed only when it is non-blank.
        completedInfoJson.optString("day").takeIf { it.isNotBlank() }?.let {
            day = getServerDateFormatter().parse(it)
        }
    }
}

/**
 * reminder_id, activity_id, reminder_day and reminder_time are all required.
 */
fun populateReminderFromJson(reminderJson: JSONObject?): Reminder? {
    if (reminderJson == null) return null

    return Reminder().apply {
        reminderId = reminderJson.getString("reminder_id")
        activityId = reminderJson.getString("activity_id")
        // Day and time are joined with one space and parsed as a single string by the
        // month-date-time formatter, so together they must match that formatter's pattern or
        // ParseException is thrown.
        val dateString = "${reminderJson.getString("reminder_day")} ${reminderJson.getString("reminder_time")}"
        val formatter = getServerMonthDateTimeDateFormatter()
        date = formatter.parse(dateString)
    }
}

/**
 * Builds a full activity from one server object; activity_id, title and image_url are required,
 * while lists, tips, skills, photos, completion info and the reminder are optional.
 */
fun translateActivityFromResponse(activityJson: JSONObject?): Activity? {
    if (activityJson == null) return null
    return Activity().apply {
        activityId = activityJson.getString("activity_id")
        title = activityJson.getString("title")
        shortDescription = activityJson.optString("short_description", "")
        // The length becomes a display string in minutes: 15 gives "15 min", and a missing value
        // gives "0 min".
        timeLength = "${activityJson.optInt("time_length")} min"
        showLocked = populateBoolFromJSON(activityJson, "show_locked")

        // Steps and materials are assigned only when their arrays exist, and they keep the
        // server's order.
        activityJson.optJSONArray("what_to_do_steps")?.let {
            val steps = ArrayList<String>()
            for (idx in 0 until it.length()) {
                steps.add(it.getString(idx))
            }
            whatToDoSteps = steps
        }

        activityJson.optJSONArray("materials")?.let {
            val items = ArrayList<String>()
            for (idx in 0 until it.length()) {
                items.add(it.getString(idx))
            }
            materials = items
        }


        // Each tip object is checked for the four category keys in a fixed order, and a later
        // match overwrites an earlier one, so social "a" plus physical "b" gives the physical icon
        // with text "b"; an object with none of the keys is left out.
        val tips = ArrayList<WhatToLookFor>()
        activityJson.optJSONArray("what_to_look_for_tips")?.let { tipsJson ->
            for (i in 0 until tipsJson.length()) {
                val tipJson = tipsJson.getJSONObject(i)
                val tip = WhatToLookFor()
                tipJson.optString("social", null)?.let {
                    tip.iconResId = R.drawable.what_to_look_for_social
                    tip.wtlfText = it
                }
                tipJson.optString("cognitive", null)?.let {
                    tip.iconResId = R.drawable.what_to_look_for_cognitive
                    tip.wtlfText = it
                }
                tipJson.optString("language", null)?.let {
                    tip.iconResId = R.drawable.what_to_look_for_language
                    tip.wtlfText = it
                }
                tipJson.optString("physical", null)?.let {
                    tip.iconResId = R.drawable.what_to_look_for_physical
                    tip.wtlfText = it
                }
                if (tip.wtlfText != null) {
                    tips.add(tip)
                }
            }
            // The tip list is assigned whenever the array exists, so an array whose entries were
            // all left out still sets an empty list.
            whatToLookForTips = tips
        }

        // The skills replace the default only when whats_encouraged_skills is present.
        val encouraged = populateMilestoneDictionaryFromJSON(activityJson.optJSONObject("whats_encouraged_skills"))
        if (encouraged != null) {
            whatsEncouragedSkills = encouraged
        }

        audioFile = activityJson.optString("audio_url")
        lyrics = activityJson.optString("lyrics")
        imageFile = activityJson.getString("image_url")

        // activity_photos
        activityImages= activityJson.optJSONArray("activity_photos")?.let { photosJson ->
            val photos = ArrayList<ActivityPhoto>()
            // When activity_photos is absent, the elvis fallback keeps the current activityImages
            // value; each photo needs activity_id and a long timestamp, while the URLs default to
            // empty strings.
            for (i in 0 until photosJson.length()) {
                val photoJson = photosJson.getJSONObject(i)
                val photo = ActivityPhoto()
                photo.activityId = photoJson.getString("activity_id")
                photo.timestamp = photoJson.getLong("timestamp")
                photo.photoUrl = photoJson.optString("photo_url")
                photo.thumbnailUrl = photoJson.optString("thumbnail_url")
                photos.add(photo)
            }
            photos
        } ?: activityImages

        // Completion info and reminder become null when their objects are absent, and any parse
        // error inside them propagates from here.
        completedInfo = populateCompletedInfoFromJson(activityJson.optJSONObject("completed_info"))
        reminder = populateReminderFromJson(activityJson.optJSONObject("reminder"))
    }
}

/**
 * Every field except the category is required; the category is translated, so an unrecognised one
 * gives a null tipMilestoneCategory rather than an error.
 */
fun populateTipFromJSON(tipJson: JSONObject?): Tip? {
    if (tipJson == null) return null
    return Tip().apply {
        tipId = tipJson.getString("tip_id")
        tipTitle = tipJson.getString("title")
        tipText = tipJson.getString("text")
        tipMilestoneCategory = getTranslatedMilestoneCategory(tipJson.getString("category"))
        specialistName = tipJson.getString("specialist_name")
        specialistTitle = tipJson.getString("specialist_title")
        specialistImageUrl = tipJson.getString("specialist_image_url")
    }
}

/**
 * Returns null for a null array; each section needs title and subtitle, and its routines are null
 * when the section has no routines array.
 */
fun translateRoutinesInSectionsFromResponse(sectionsJson: JSONArray?): ArrayList<RoutineSection>? {
    if (sectionsJson == null) return null

    val result = ArrayList<RoutineSection>()

    for (i in 0 until sectionsJson.length()) {
        val sectionJson = sectionsJson.getJSONObject(i)
        val section = RoutineSection().apply {
            title = sectionJson.getString("title")
            subtitle = sectionJson.getString("subtitle")
            routines = translateRoutinesFromResponse(sectionJson.optJSONArray("routines"))
        }
        result.add(section)
    }

    return result
}

/**
 * Returns null for a null array; each routine needs routine_id, an activities array and a
 * routine_user_ids array, otherwise getString or getJSONArray throws JSONException.
 */
fun translateRoutinesFromResponse(routinesJson: JSONArray?): ArrayList<Routine>? {
    if (routinesJson == null) return null
    val result = ArrayList<Routine>()
    for (i in 0 until routinesJson.length()) {
        val routineJson = routinesJson.getJSONObject(i)
        val routine = Routine().apply {
            routineId = routineJson.getString("routine_id")
            val dayStr = routineJson.optString("day")
            // The day is parsed only when it is non-blank, and stays unset otherwise.
            if (!dayStr.isNullOrBlank()) {
                day = getServerDateFormatter().parse(dayStr)
            }
            thisWeek = populateBoolFromJSON(routineJson, "this_week")

            val activities = routineJson.getJSONArray("activities")
            activities?.let {
                // The activities go through the full activity parser, so each one must carry
                // activity_id, title and image_url.
                this.activities = translateActivitiesFromResponse(it)
            }

            val routineUserIds = routineJson.getJSONArray("routine_user_ids")
            val userIds = ArrayList<String>()
            for (idx in 0 until routineUserIds.length()) {
                userIds.add(routineUserIds.getString(idx))
            }
            this.routineUserIds = userIds
        }
        result.add(routine)
    }
    return result
}

/**
 * Takes a non-null array and returns one Activity per element in order, because the activity
 * parser never returns null for a non-null object; a non-object element throws JSONException.
 */
fun translateActivitiesFromResponse(responseActivities: JSONArray): ArrayList<Activity> {
    val result = ArrayList<Activity>()
    for (i in 0 until responseActivities.length()) {
        val respAct = responseActivities.getJSONObject(i)
        val act = translateActivityFromResponse(respAct)
        if (act != null) {
            result.add(act)
        }
    }
    return result
}

/**
 * A lighter parse than translateActivityFromResponse that skips steps, materials, tips, photos and
 * the reminder; activity_id, title and image_url are required, and the time length uses the same
 * "N min" format.
 */
fun translateLightActivitiesFromResponse(responseActivities: JSONArray?): ArrayList<LightActivity>? {
    if (responseActivities == null) return null
    val result = ArrayList<LightActivity>()
    for (i in 0 until responseActivities.length()) {
        result.add(LightActivity().apply {
            val respActivity = responseActivities.getJSONObject(i)
            activityId = respActivity.getString("activity_id")
            title = respActivity.getString("title")
            shortDescription = respActivity.optString("short_description", "")
            timeLength = "${respActivity.optInt("time_length")} min"
            imageFile = respActivity.getString("image_url")
            completedInfo = populateCompletedInfoFromJson(respActivity.optJSONObject("completed_info"))
            showLocked = populateBoolFromJSON(respActivity, "show_locked")

            val encouraged = populateMilestoneDictionaryFromJSON(respActivity.optJSONObject("whats_encouraged_skills"))
            if (encouraged != null) {
                whatsEncouragedSkills = encouraged
            }
        })
    }
    return result
}

/**
 * moment_id, moment_user_id and moment_type are required, and the date is parsed only when day is
 * non-blank.
 */
fun populateMomentFromJSON(momentJson: JSONObject?): Moment? {
    if (momentJson == null) return null
    return Moment().apply {
        momentId = momentJson.getString("moment_id")
        momentUserId = momentJson.getString("moment_user_id")
        momentType = momentJson.getInt("moment_type")
        momentJson.optString("day").takeIf { it.isNotBlank() }?.let {
            date = getServerDateFormatter().parse(it)
        }
        // 1: activity moment, 2: milestone moment
        if (momentType == 1) {
            // An activity moment also requires activity_id and an activity_milestone_ids array, or
            // JSONException is thrown.
            activityId = momentJson.getString("activity_id")
            val milestoneIds = ArrayList<String>()
            momentJson.getJSONArray("activity_milestone_ids").let { ids ->
                for (i in 0 until ids.length()) {
                    milestoneIds.add(ids.getString(i))
                }
            }
            activityMilestoneIds = milestoneIds
        }
        else if (momentType == 2) {
            // A milestone moment requires milestone_id; a moment type other than 1 or 2 leaves
            // both the activity and milestone ids unset.
            milestoneId = momentJson.getString("milestone_id")
        }
        title = momentJson.optString("title")
        comment = momentJson.optString("comment")
        imageUrl = momentJson.optString("image_url")
        thumbnailUrl = momentJson.optString("thumbnail_url")
        momentJson.optJSONArray("milestone_categories")?.let { cats ->
            val mcats = ArrayList<String>()
            for (i in 0 until cats.length()) {
                // Categories are translated one by one and unknown names are dropped, so
                // "Physical" and "Other" become just "physical".
                val cat = getTranslatedMilestoneCategory(cats.getString(i))
                if (cat != null) {
                    mcats.add(cat)
                }
            }
            milestoneCategories = mcats
        }
    }
}

/**
 * Returns null for a null array; every element is cast to JSONObject, so a non-object entry throws
 * ClassCastException; caregiver_id is required, and the names and email default to empty strings.
 */
fun getLinkedCaregiverList(caregiverList: JSONArray?): ArrayList<Caregiver>? {
    if (caregiverList == null) return null
    val caregivers = ArrayList<Caregiver>()

    for (i in 0 until caregiverList.length()) {
        val careJson = caregiverList[i] as JSONObject
        val care = Caregiver().apply {
            caregiverID = careJson.getString("caregiver_id")
            firstName = careJson.optString("caregiver_first_name")
            lastName = careJson.optString("caregiver_last_name")
            email = careJson.optString("caregiver_email")
        }
        caregivers.add(care)
    }
    return caregivers
}

/**
 * Elements are cast the same way as in the caregiver list; because populateInviteFromJSON returns
 * non-null for a non-null object, the result holds one invite per element.
 */
fun getInvitesFromJSON(invitesArray: JSONArray?): ArrayList<Invite>? {
    if (invitesArray == null) return null
    val invites = ArrayList<Invite>()

    for (i in 0 until invitesArray.length()) {
        val invJson = invitesArray[i] as JSONObject
        val invite = populateInviteFromJSON(invJson)
        if (invite != null) {
            invites.add(invite)
        }
    }

    return invites
}

/**
 * Only invite_id is required; status and relationship default to 0 when absent, the strings
 * default to empty, and last_sent is parsed only when it is non-empty.
 */
fun populateInviteFromJSON(inviteJson: JSONObject?): Invite? {
    if (inviteJson == null) return null
    return Invite().apply {
        inviteId = inviteJson.getString("invite_id")
        inviterId = inviteJson.optString("inviter_id")
        inviterName = inviteJson.optString("inviter_name")
        inviteeName = inviteJson.optString("invitee_name")
        inviteeEmail = inviteJson.optString("invitee_email")
        val lastSentStr = inviteJson.optString("last_sent")
        if (!lastSentStr.isNullOrEmpty()) {
            lastSent = getServerDateFormatter().parse(lastSentStr)
        }
        val invStatus = inviteJson.optInt("status")
        status = invStatus
        relationship = inviteJson.optInt("relationship")
        inviteJson.optJSONArray("child_ids")?.let {
            val ids = ArrayList<String>()
            for (i in 0 until it.length()) {
                // Child ids are cast to String, so a numeric id in the array throws
                // ClassCastException.
                ids.add(it[i] as String)
            }
            childIds = ids
        }
        acceptedInviteeId = inviteJson.optString("accepted_invitee_id")
    }
}

/**
 * Returns null for a null object; every string uses a null fallback, so absent fields stay null
 * rather than empty, and the length in seconds defaults to 0.
 */
fun translateVideoClassFromDictionary(classJson: JSONObject?): VideoClass? {
    if (classJson == null) return null
    return VideoClass().apply {
        classId = classJson.optString("class_id", null)
        classTitle = classJson.optString("class_title", null)
        classImageUrl = classJson.optString("class_image_url", null)
        instructorName = classJson.optString("instructor_name", null)
        instructorTitle = classJson.optString("instructor_title", null)
        instructorImageUrl = classJson.optString("instructor_image_url", null)
        instructorAboutUrl = classJson.optString("instructor_about_url", null)
        trailerUrl = classJson.optString("trailer_url", null)
        classDescription = classJson.optString("class_description", null)
        classUrl = classJson.optString("class_url", null)
        classLengthSecs = classJson.optInt("class_length_secs")
        comingSoon = populateBoolFromJSON(classJson, "coming_soon")
        showLocked = populateBoolFromJSON(classJson, "show_locked")
        // Categories and materials are string arrays cast element by element, and each list is
        // assigned only when its array exists.
        classJson.optJSONArray("categories")?.let {
            val catArray = ArrayList<String>()
            for (i in 0 until it.length()) {
                catArray.add(it[i] as String)
            }
            categories = catArray
        }
        classJson.optJSONArray("materials")?.let {
            val servicesArray = ArrayList<String>()
            for (i in 0 until it.length()) {
                servicesArray.add(it[i] as String)
            }
            materials = servicesArray
        }
    }
}

/**
 * Returns null for a null array; each element is cast to JSONObject, so a non-object entry throws
 * ClassCastException.
 */
fun translateVideoClassesFromDictionary(classesArray: JSONArray?): ArrayList<VideoClass>? {
    if (classesArray == null) return null
    val result = ArrayList<VideoClass>()
    for (i in 0 until classesArray.length()) {
        val classJson = classesArray[i] as JSONObject
        val vc = translateVideoClassFromDictionary(classJson)
        if (vc != null) {
            result.add(vc)
        }
    }
    return result
}

/**
 * Returns null for a null object; each feature carries only its text, and each product list is
 * null when its array is absent.
 */
fun populatePayWallFlagsFromDictionary(payWallFlags: JSONObject?): PayWallFlags? {
    if (payWallFlags == null) return null
    return PayWallFlags().apply {
        payWallFlags.optJSONArray("pay_wall_features")?.let { featuresArray ->
            val payWallFeatures = ArrayList<PayWallFeature>()
            for (i in 0 until featuresArray.length()) {
                val pwfJson = featuresArray.getJSONObject(i)
                val payWallFeature = PayWallFeature().apply {
                    bodyText = pwfJson.optString("text")
                }
                payWallFeatures.add(payWallFeature)
            }
            paywallFeatures = payWallFeatures
        }

        paywallProducts = populatePayWallProductsFromArray(payWallFlags.optJSONArray("pay_wall_products"))
        paywallButtonText = payWallFlags.optString("pay_wall_button_text")
        // The free-trial "see other products" list goes through the same product helper as the
        // main product list.
        paywallSeeOtherProducts = populatePayWallProductsFromArray(payWallFlags.optJSONArray("free_trial_pay_wall_see_other_products"))
    }
}

/**
 * Returns null for a null array; otherwise it returns one product per element, in order.
 */
fun populatePayWallProductsFromArray(productsArray: JSONArray?): ArrayList<PayWallProduct>? {
    if (productsArray == null) return null

    val result = ArrayList<PayWallProduct>()
    for (i in 0 until productsArray.length()) {
        val prodJson = productsArray.optJSONObject(i)
        val product = PayWallProduct().apply {
            productId = prodJson.optString("pay_wall_product_id")
            headline = prodJson.optString("pay_wall_product_headline")
            frequency = prodJson.optString("pay_wall_product_frequency")
            trialMessage = prodJson.optString("pay_wall_product_trial_message")
            descriptionTemplate = prodJson.optString("pay_wall_product_description_template")
            // The divisor and month duration default to 1 rather than 0 when absent: a product
            // without pay_wall_product_divide_price gets 1, and one that sends 12 gets 12.
            dividePriceByNumber = prodJson.optInt("pay_wall_product_divide_price", 1)
            monthDuration = prodJson.optInt("pay_wall_product_month_duration", 1)
            isCancelable = populateBoolFromJSON(prodJson, "pay_wall_product_is_cancelable")
            isConsumable = populateBoolFromJSON(prodJson, "pay_wall_product_is_consumable")
            isPurchasable = populateBoolFromJSON(prodJson, "pay_wall_product_is_purchasable_in_app")
            // The disclaimer template stays null when absent, unlike the other strings here, which
            // become empty.
            disclaimerTemplate = prodJson.optString("pay_wall_product_disclaimer_template", null)
        }
        result.add(product)
    }
    return result
}

/**
 * optJSONObject returns null for an element that is not an object, and
 * translateStageFromDictionary then returns null, so such entries are skipped rather than failing:
 * an array holding one stage object and the number 5 yields one stage.
 */
fun populateStagesFromArray(stagesArray: JSONArray?): ArrayList<Stage>? {
    if (stagesArray == null) return null
    val result = ArrayList<Stage>()
    for (i in 0 until stagesArray.length()) {
        translateStageFromDictionary(stagesArray.optJSONObject(i))?.let {
            result.add(it)
        }
    }
    return result
}

fun translateStageFromDictionary(stageJson: JSONObject?): Stage? {
    if (stageJson == null) return null
    return Stage().apply {
        // All the strings use a null fallback, and no key is required.
        stageId = stageJson.optString("stage_id", null)
        title = stageJson.optString("title", null)
        subtitle = stageJson.optString("subtitle", null)
        imageUrl = stageJson.optString("image_url", null)
        partnerLogoUrl = stageJson.optString("partner_logo_url", null)
        detailsMessage = stageJson.optString("details_message", null)
        detailsUrl = stageJson.optString("details_url", null)

        val activityIds = ArrayList<String>()
        // Both lists fall back to an empty array, so a parsed Stage has non-null, possibly empty,
        // activity id and category lists.
        val actArr = stageJson.optJSONArray("activity_ids") ?: JSONArray()
        for (i in 0 until actArr.length()) {
            activityIds.add(actArr.getString(i))
        }
        this.activityIds = activityIds

        val milestoneCategories = ArrayList<String>()
        val catArr = stageJson.optJSONArray("milestone_categories") ?: JSONArray()
        for(i in 0 until catArr.length()) {
            // Categories that do not translate are dropped from the stage.
            getTranslatedMilestoneCategory(catArr.optString(i))?.let {
                milestoneCategories.add(it)
            }
        }
        this.milestoneCategories = milestoneCategories
    }
}

/**
 * Uses the same skipping rule as stages: non-object elements become null and are left out.
 */
fun populateCategoriesFromArray(categoriesArray: JSONArray?): ArrayList<CatalogCategory>? {
    if (categoriesArray == null) return null
    val result = ArrayList<CatalogCategory>()
    for (i in 0 until categoriesArray.length()) {
        translateCatalogCategoryFromDictionary(categoriesArray.optJSONObject(i))?.let {
            result.add(it)
        }
    }
    return result
}

fun translateCatalogCategoryFromDictionary(categoryJson: JSONObject?): CatalogCategory? {
    if (categoryJson == null) return null
    return CatalogCategory().apply {
        displayTitle = categoryJson.optString("display_title", null)

        if (categoryJson.has("min_age")) { // we want null to come as an optional, not as 0.
            // These ages are sent back as min_age and max_age by PFLActivityCatalogRequest, which
            // omits each one that is null; a value that is present but not numeric reads as 0
            // here.
            minAge = categoryJson.optInt("min_age")

        }

        if (categoryJson.has("max_age")) {
            maxAge = categoryJson.optInt("max_age")
        }

        // childPicks is set from the loose boolean rules, so it is false when absent.
        childPicks = populateBoolFromJSON(categoryJson, "child_picks")
    }
}

/**
 * Returns null for a null array; each section keeps its title, empty when absent, and its light
 * activities, which are null when the section has no activities array.
 */
fun translateLightActivitiesInSectionsFromArray(sectionsArray: JSONArray?): ArrayList<StageActivitySection>? {
    if (sectionsArray == null) return null
    val result = ArrayList<StageActivitySection>()
    for (i in 0 until sectionsArray.length()) {
        val sectionJson = sectionsArray.optJSONObject(i)
        val section = StageActivitySection().apply {
            title = sectionJson.optString("title")
            activities = translateLightActivitiesFromResponse(sectionJson.optJSONArray("activities"))
        }
        result.add(section)
    }
    return result
}
