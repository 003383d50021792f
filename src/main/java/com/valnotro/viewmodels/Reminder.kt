/*
 * Reminder record whose three lateinit fields throw if read before being set.
 */
package com.valnotro.viewmodels

import java.util.Date

class Reminder {

    lateinit var reminderId: String
    lateinit var activityId: String
    lateinit var date: Date

}
