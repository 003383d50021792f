package com.valnotro.playfully.activitydetails

import com.valnotro.viewmodels.Activity

/**
 * Interface to implement when want to know if an activity has completed or been marked as viewed.
 */
interface ActivityCompleteListener {
    /**
     * Event fired when an activity has been marked as completed.
     *
     * @param activityId - ID passed along with the completed activity, or null.
     */
    fun activityMarkedComplete(activityId: String?)

    /**
     * Event fired when a Activity instance is passed back - used to to redirect the app
     * to look at details about the activity.
     */
    fun tappedToViewActivity(activity: Activity)
}
