/*
 * Records one completed activity: who completed it, on which day, an optional comment and a
 * numeric feedback value that defaults to 0.
 */
package com.valnotro.viewmodels

import java.util.Date

class CompletedActivityInfo {
    lateinit var activityId: String
    lateinit var completedUserId: String
    lateinit var day: Date
    var comment: String? = null
    var feedback: Int = 0
}
