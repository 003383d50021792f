/*
 * Defines shared constants for activity reminder status codes, skill keys and feedback ratings,
 * and turns an activity date into a short relative label. getActivityDateString counts whole days
 * from the given date to today's date without time, then picks a label by range.
 */
package com.valnotro.viewmodels

import com.valnotro.utilities.getShortYearDateFormatter
import com.valnotro.utilities.getTodayDateWithoutTime
import java.util.Date
import org.joda.time.Days
import org.joda.time.LocalDate

const val ACTIVITY_REMINDER_STATUS_CODE_SCHEDULED = 200
const val ACTIVITY_REMINDER_STATUS_CODE_DELETED = 201
const val ACTIVITY_REMINDER_STATUS_CODE_COULD_NOT_DELETE = 202
const val ACTIVITY_REMINDER_STATUS_CODE_TOO_MANY_REMINDERS_ON_DAY = 203

const val JUST_FOR_FUN_SKILL_KEY = "justForFun"
const val COGNITIVE_SKILL_KEY = "cognitive"
const val LANGUAGE_SKILL_KEY = "language"
const val PHYSICAL_SKILL_KEY = "physical"
const val SOCIAL_SKILL_KEY = "social"

const val ACTIVITY_FEEDBACK_NONE: Int = 0
const val ACTIVITY_FEEDBACK_TOO_EASY: Int = 100
const val ACTIVITY_FEEDBACK_JUST_RIGHT: Int = 101
const val ACTIVITY_FEEDBACK_TOO_HARD: Int = 102

private const val NO_MATERIALS_REQUIRED: String = "none"
private const val PLAYED_BY_TEMPLATE: String = "by %s"

/**
 * Example: a date 10 days before today gives 10 and falls to the "> 6" branch, "1 week ago".
 * Exactly 2 to 6 days print the count itself.
 */
fun getActivityDateString(date: Date): String {
    val now = getTodayDateWithoutTime()
    val then = LocalDate(date)
    val daysBetween: Int = Days.daysBetween(then, now).days

    return when {
        daysBetween >= 60 -> getShortYearDateFormatter().format(date)
        daysBetween >= 30 -> "1 month ago"
        // 28 and 29 days both give "4 weeks ago". From 30 to 59 days the label is "1 month ago".
        daysBetween > 27 -> "4 weeks ago"
        daysBetween > 20 -> "3 weeks ago"
        daysBetween > 13 -> "2 weeks ago"
        daysBetween > 6 -> "1 week ago"
        daysBetween > 1 -> "$daysBetween days ago"
        daysBetween > 0 -> "1 day ago"
        // A negative count means the date is after today. It is printed as a date, like dates 60
        // or more days back.
        daysBetween < 0 -> getShortYearDateFormatter().format(date)
        else -> "today"
    }
}
