/*
 * Supplies today's date and new US-locale SimpleDateFormat instances for the app's date patterns.
 * Each getter function and each property below builds a new formatter on every call, so callers
 * never share one instance.
 */
package com.valnotro.utilities

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.LocalDate

/**
 * Common date formatters for dates in the app
 */

fun getTodayDateWithoutTime(): LocalDate {
    return LocalDate()
}

fun isToday(localDate: LocalDate?): Boolean {
    // Joda LocalDate has no time part, so compareTo returns 0 only on the same calendar day in the
    // default zone. A null date gives false.
    return (localDate != null && getTodayDateWithoutTime().compareTo(localDate) == 0)
}

fun getServerDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("MM-dd-yyyy", Locale.US)
}

fun getServerMonthDateTimeDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("MM-dd-yy HH:mm", Locale.US)
}

fun getYMDDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("yyyy-MM-dd", Locale.US)
}

fun getShortYearDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("MM/dd/yy", Locale.US)
}

fun getLongYearDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("MM/dd/yyyy", Locale.US)
}

/**
 * Each JvmName renames the getter so it does not clash on the JVM with the matching get...()
 * function.
 */
@get:JvmName("serverDateFormatter") val serverDateFormatter get() = getServerDateFormatter()
@get:JvmName("ServerDateFormatter") val ServerDateFormatter get() = getServerDateFormatter()
@get:JvmName("YMDDateFormatter") val YMDDateFormatter get() = getYMDDateFormatter()
@get:JvmName("shortYearDateFormatter") val shortYearDateFormatter get() = getShortYearDateFormatter()
@get:JvmName("longYearDateFormatter") val longYearDateFormatter get() = getLongYearDateFormatter()

fun getFullMonthDateFormatter(): SimpleDateFormat {
    return SimpleDateFormat("MMMM d, y", Locale.US)
}
