/*
 * Callbacks the feed's rows use to report taps: four receive the tapped ActivitiesFeedItem, and
 * three receive the Activity behind a card or behind its done or share button.
 */
package com.valnotro.playfully.activitiesfeed

import com.valnotro.viewmodels.Activity

interface ActivitiesFeedClickListener {
    fun onTipOfWeekTapped(item: ActivitiesFeedItem)
    fun onPromoRowTapped(item: ActivitiesFeedItem)
    fun onInviteRowTapped(item: ActivitiesFeedItem)
    fun onPlanningAheadRowTapped(item: ActivitiesFeedItem)

    fun onActivityCardTapped(activity: Activity)
    fun onActivityDoneButtonTapped(activity: Activity)
    fun onActivityShareButtonTapped(activity: Activity)
}
