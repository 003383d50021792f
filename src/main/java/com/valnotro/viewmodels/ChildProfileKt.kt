/*
 * Top-level helpers and constants shared with ChildProfile. They cover the whole-month and
 * whole-week distances from a date to today, the gender codes, the fallback text for an
 * approaching due date, the template variable name and a splitter for full names.
 */
@file:JvmName("ChildProfileKt")

package com.valnotro.viewmodels

import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.Weeks

/**
 * Both dates become local calendar dates, so the time of day is ignored. The result is truncated
 * to whole months and is negative for a future date.
 */
fun getMonthsFromDate(date: Date): Int {
    val today = LocalDate()
    val formattedBirthday = LocalDate(date)
    return Months.monthsBetween(formattedBirthday, today).months
}

/**
 * Whole weeks, truncated in the same way as months, and negative for a future date.
 */
fun getWeeksFromDate(date: Date): Int {
    val today = LocalDate()
    val formattedBirthday = LocalDate(date)
    return Weeks.weeksBetween(formattedBirthday, today).weeks
}

const val CHILD_PROFILE_MALE = 100
const val CHILD_PROFILE_FEMALE = 101
const val CHILD_PROFILE_UNSPECIFIED = 102

const val DUE_DATE_APPROACHING = "DUE DATE APPROACHING"

const val FIRST_NAME_VARIABLE = "firstName"

/**
 * Trims the name and splits it on single spaces, so "Jo Ann Lee" gives firstName Jo and lastName
 * "Ann Lee". A null name changes nothing, and a one-word name leaves any existing lastName
 * untouched.
 */
fun assignFirstAndLastName(childProfile: ChildProfile, fullName: String?) {
    if (fullName == null) {
        return
    }
    val cleanName = fullName.trim()
    val nameComponents = fullName.trim(*charArrayOf(' '))?.split(*charArrayOf(' '))?.toMutableList()
    if (nameComponents != null && nameComponents.size > 0) {
        childProfile.firstName = nameComponents[0]
        nameComponents.removeAt(0)
        if (nameComponents.size > 0) {
            childProfile.lastName = nameComponents.joinToString(separator = " ")
        }
    }
}
