/*
 * Holds one activity's content as mutable fields that are filled in after construction, plus
 * helpers that turn that content into display text. The materials helpers cap the number of lines
 * shown and fall back to none. The completion helpers use a CompletedActivityInfo passed in, not
 * the completedInfo field, checking its day or matching its user id against the given profile and
 * its caregivers.
 */
package com.valnotro.viewmodels

import com.valnotro.utilities.isToday
import org.joda.time.LocalDate

class Activity() {
    lateinit var title: String
    var shortDescription: String? = null
    lateinit var activityId: String
    var completedInfo: CompletedActivityInfo? = null
    lateinit var whatsEncouragedSkills: HashMap<String, ArrayList<Milestone>>
    var reminder: Reminder? = null
    var lastPlayedTs: Long? = null
    lateinit var imageFile: String
    var activityImages: ArrayList<ActivityPhoto>? = null
    var audioFile: String? = null
    var lyrics: String? = null
    var localActivityImages: ArrayList<ActivityPhoto>? = null
    lateinit var timeLength: String
    var materials: ArrayList<String>? = null
    var whatToDoSteps: ArrayList<String>? = null
    var whatToLookForTips: ArrayList<WhatToLookFor>? = null
    var showLocked: Boolean = false

    /**
     * Passes the full size as the cap, so no ellipsis is ever added; a null list gives none.
     */
    fun getMaterialsMultiLineDisplayString(): String {
        return materials?.let {
            getMaterialsMultiLineDisplayString(it.size)
        } ?: run {
            return "none"
        }
    }

    /**
     * Joins up to lineCap materials with newlines and adds ... when some were cut. For example,
     * glue, paper and tape with a cap of 2 give glue, a newline, then paper...; a cap of 0 or an
     * empty list returns none.
     */
    fun getMaterialsMultiLineDisplayString(lineCap: Int): String {
        val builder = StringBuilder()
        materials?.let {
            for ((count, material) in it.withIndex()) {
                if (count == lineCap) {
                    break
                }
                builder.append("$material\n")
            }
            if (builder.isNotEmpty()) {
                // Drops the newline that was added after the last kept material.
                builder.deleteCharAt(builder.length-1)
                // Mark that some materials were left out
                if (lineCap < it.size) {
                    builder.append("...")
                }
                return builder.toString()
            }
        }
        return "none"
    }

    fun wasCompletedToday(completedInfo: CompletedActivityInfo?): Boolean {
        completedInfo?.let {
            return isToday(LocalDate(it.day))
        }
        return false
    }

    fun getLastPlayedString(completedInfo: CompletedActivityInfo?, user: UserProfile): String? {
        completedInfo?.let {
            val activityDate = getActivityDateString(completedInfo.day)
            /* Append the caregiver name to the date string */
            if (it.completedUserId == user.userID) {
                return activityDate
            }
            for (caregiver in user.linkedCaregivers ?: listOf()) {
                if (caregiver.caregiverID==it.completedUserId) {
                    return "$activityDate, by ${caregiver.firstName}"
                }
            }
            return activityDate
        }
        return null
    }
    fun containsPartnerMilestone(): Boolean {
        // Throws if whatsEncouragedSkills was never set, since it is lateinit; a milestone whose
        // partnerMilestone is null counts as not a partner milestone.
        for (key in whatsEncouragedSkills.keys) {
            for (milestone in whatsEncouragedSkills[key] as ArrayList<Milestone>) {
                if (milestone.partnerMilestone == true) {
                    return true
                }
            }
        }
        return false
    }
    fun getReminderString(reminder: Reminder?): String? {
        return null
    }

    fun getImagesOrderedByTime(): ArrayList<ActivityPhoto>? {
        return null
    }
}
