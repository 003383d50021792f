/*
 * Keeps the app's per-install settings in one private SharedPreferences file, with each key
 * exposed as a typed property or a getter and setter pair. Every write goes through edit() and
 * apply(), so later reads see the new value at once while the disk write happens in the
 * background. Missing keys read back as false, 0 or null. Profiles and the child profile list are
 * stored as Gson JSON strings and parsed again on each read, so each call returns newly built
 * objects.
 */
package com.valnotro.utilities

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile

class PFLPrefs(context: Context) {
    val PREFS_FILENAME = "com.valnotro.playfully.prefs"
    val FIRST_USE_COMPLETE = "first_use_complete"
    val FIRST_USE_JOIN_DATE= "first_use_join_date"
    val FIREBASE_TOKEN = "firebase_token"
    val USER_PROFILE = "user_profile"
    val CURRENT_CHILD_PROFILE = "current_child_profile"
    val CHILD_PROFILE_LIST = "child_profile_list"
    val NUM_ACTIVITIES_COMPLETE = "num_activities_complete"
    val LAST_BADGE_CLEARED_DATE = "last_badge_cleared_date"
    val NUM_MILESTONES_COMPLETE = "num_milestones_complete"
    val PUSH_TOKEN = "push_token"
    val LAST_DATE_PREMIUM_TOOL_TIP_SHOWN = "last_date_premium_tool_tip_shown"
    val RATING_PROMPT_SHOWN = "rating_prompt_shown"

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; the instance is fetched
     * once and used by every accessor.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)

    var firstUseComplete: Boolean
        get() = prefs.getBoolean(FIRST_USE_COMPLETE, false)
        /**
         * On the JVM, this property's setter would be named setFirstUseComplete(boolean) and clash
         * with the function below, so it is renamed; both write the same key.
         */
        @JvmName("putFirstUseComplete") set(value) = setFirstUseComplete(value)
    fun setFirstUseComplete(firstUseComplete: Boolean) {
        prefs.edit().putBoolean(FIRST_USE_COMPLETE, firstUseComplete).apply()
    }
    var firstUseJoinDate: String?
        get() {
            return prefs.getString(FIRST_USE_JOIN_DATE, null)
        }
        set(firstUseJoinDate) {
            prefs.edit().putString(FIRST_USE_JOIN_DATE, firstUseJoinDate).apply()
        }
    var firebaseToken: String?
        get() {
            return prefs.getString(FIREBASE_TOKEN, null)
        }
        set(token) {
            prefs.edit().putString(FIREBASE_TOKEN, token).apply()
        }
    fun getUserProfile(): UserProfile? {
        // Returns null both when nothing is stored and when the stored JSON cannot be parsed as a
        // UserProfile, so callers cannot tell the two cases apart.
        prefs.getString(USER_PROFILE, null)?.let {
            val gson = Gson()
            return try {
                gson.fromJson(it, UserProfile::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }
    fun setUserProfile(userProfileString: UserProfile?) {
        if (userProfileString == null) {
            // Passing null to putString removes the key, so a later getUserProfile returns null.
            prefs.edit().putString(USER_PROFILE, null).apply()
            return
        }
        val json = Gson().toJson(userProfileString)
        prefs.edit().putString(USER_PROFILE, json).apply()
    }
    fun getCurrentChildProfile(): ChildProfile? {
        prefs.getString(CURRENT_CHILD_PROFILE, null)?.let {
            val gson = Gson()
            return try {
                gson.fromJson(it, ChildProfile::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }
    fun setCurrentChildProfile(currentChildProfile: ChildProfile?) {
        // Gson turns a null profile into the text null, which getCurrentChildProfile parses back
        // to null, so clearing works without removing the key.
        prefs.edit().putString(CURRENT_CHILD_PROFILE, Gson().toJson(currentChildProfile)).apply()
    }
    fun getChildProfileList(): ArrayList<ChildProfile>? {
        prefs.getString(CHILD_PROFILE_LIST, null)?.let {
            // The TypeToken keeps the element type, which erasure would otherwise lose, leaving
            // Gson to build maps instead of ChildProfile objects; unlike the profile getters, a
            // parse error here is not caught and reaches the caller.
            return Gson().fromJson<ArrayList<ChildProfile>>(
                it,
                object : TypeToken<ArrayList<ChildProfile>>() {}.type
            )
        }
        return null
    }
    fun setChildProfileList(childProfileList: ArrayList<ChildProfile>?) {
        // A null list is stored as the JSON text null and reads back as null.
        prefs.edit().putString(CHILD_PROFILE_LIST, Gson().toJson(childProfileList)).apply()
    }
    var numActivitiesComplete: Int
        get() {
            return prefs.getInt(NUM_ACTIVITIES_COMPLETE, 0)
        }
        set(totalActivitiesCompleted) {
            prefs.edit().putInt(NUM_ACTIVITIES_COMPLETE, totalActivitiesCompleted).apply()
        }
    var lastBadgeClearedDate: String?
        get() {
            return prefs.getString(LAST_BADGE_CLEARED_DATE, null)
        }
        set(date) = prefs.edit().putString(LAST_BADGE_CLEARED_DATE, date).apply()

    var numMilestonesComplete: Int
        get() {
            return prefs.getInt(NUM_MILESTONES_COMPLETE, 0)
        }
        set(totalAchieved) {
            prefs.edit().putInt(NUM_MILESTONES_COMPLETE, totalAchieved).apply()
        }
    var pushToken: String?
        get() {
            return prefs.getString(PUSH_TOKEN, null)
        }
        set(token) {
            prefs.edit().putString(PUSH_TOKEN, token).apply()
        }
    var lastDatePremiumToolTipShown: String?
        get() {
            return prefs.getString(LAST_DATE_PREMIUM_TOOL_TIP_SHOWN, null)
        }
        set(date) {
            prefs.edit().putString(LAST_DATE_PREMIUM_TOOL_TIP_SHOWN, date).apply()
        }
    var ratingPromptShown: Boolean
        get() {
            return prefs.getBoolean(RATING_PROMPT_SHOWN, false)
        }
        set(shown) {
            prefs.edit().putBoolean(RATING_PROMPT_SHOWN, shown).apply()
        }

}
