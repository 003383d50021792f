/*
 * Declares a single callback for reporting milestone taps on an activity.
 */
package com.valnotro.playfully.activitydetails

import com.valnotro.viewmodels.Activity

interface ActivityDetailsClickListener {
    fun onMilestonesTapped(activity: Activity)
}
