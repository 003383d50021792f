package com.valnotro.playfully.momentsfeed

import com.valnotro.viewmodels.Moment

/**
 * Interface implemented by classes that want to respond to a user tapping on an
 * item in a moments feed.
 */
interface MomentsFeedClickListener {
    /**
     * Receives the moment behind the tapped feed item.
     */
    fun onMomentTapped(moment: Moment)
}
