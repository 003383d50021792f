/*
 * Routine data: id, day and activities must be set before use; user ids are optional.
 */
package com.valnotro.viewmodels

import java.util.ArrayList
import java.util.Date

class Routine {
    lateinit var routineId: String
    lateinit var day: Date
    lateinit var activities: ArrayList<Activity>
    var routineUserIds: ArrayList<String>? = null
    var thisWeek: Boolean = false
}
