package com.valnotro.playfully.milestonecategorylist

/**
 * Listener that handles when a milestone has been marked as complete.
 */
interface MilestoneCompleteListener {

    /**
     * Both callbacks take a nullable milestone id.
     */
    fun milestoneMarkedComplete(milestoneId: String?)
    fun dialogCanceled(milestoneId: String?)

}
