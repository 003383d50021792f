package com.valnotro.playfully.activitydetails

import com.valnotro.viewmodels.Activity

/**
 * Generic data class for items in the activity details list.
 * This is used to render the activity details for each specific part of the list.
 */
data class ActivityDetailsListItem(val type: Int) {
    /**
     * These are declared in the body, so equals and hashCode compare only type.
     */
    var activity: Activity? = null
    var text: String? = null
    var iconResId: Int = 0
    var stepNumber: String = "1"
    /**
     * Reading this before it is assigned throws.
     */
    lateinit var bgColor: String
    var isFirst: Boolean = false
    var isLast: Boolean = false
}
