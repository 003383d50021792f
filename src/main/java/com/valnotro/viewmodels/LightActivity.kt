/*
 * Describes an activity and builds a last-played label from completion info. The label names the
 * completion day and notes when a different user completed it.
 */
package com.valnotro.viewmodels

import java.util.ArrayList
import java.util.HashMap

class LightActivity {
    lateinit var activityId: String
    lateinit var title: String
    lateinit var shortDescription: String
    lateinit var imageFile: String
    lateinit var timeLength: String
    /**
     * Has the same map shape that getOrderedMilestoneArrayFromMap flattens by category key.
     */
    lateinit var whatsEncouragedSkills: HashMap<String, ArrayList<Milestone>>
    var showLocked: Boolean = false

    var completedInfo: CompletedActivityInfo? = null

    /**
     * Reads only the parameter, not the completedInfo property. Null gives null. Otherwise it
     * gives the day string, with ", by another caregiver" appended when completedUserId differs
     * from user.userID.
     */
    fun getLightLastPlayedString(completedInfo: CompletedActivityInfo?, user: UserProfile): String? {
        completedInfo?.let {
            val activityDate = getActivityDateString(completedInfo.day)
            var composedString = activityDate
            if (completedInfo.completedUserId == user.userID) {
                return composedString
            } else {
                composedString += ", by another caregiver"
                return composedString
            }
        } ?: return null
    }
}
