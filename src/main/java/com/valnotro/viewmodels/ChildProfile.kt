/*
 * Holds one child's profile data and derives display text from it. The age in months comes from
 * serverAge when it is set, otherwise from birthdate through getMonthsFromDate. That age feeds
 * ageString, the corrected-age properties and the settings birthday text. correctedAgeString
 * decides which date and which label the settings screen shows. getPersonalizedString fills
 * templates that depend on gender and firstName. childId and firstName are lateinit, so reading
 * either one before it is assigned throws.
 */
package com.valnotro.viewmodels

import android.content.Context
import com.valnotro.playfully.R
import com.valnotro.utilities.getFullMonthDateFormatter
import java.util.Date
import java.util.regex.Pattern

class ChildProfile {
    lateinit var childId: String
    lateinit var firstName: String
    var lastName: String? = null
    var isPrimary: Boolean = false
    var serverAge: Int? = null
    var birthdate: Date? = null
    var photoURL: String? = null
    var thumbnailURL: String? = null
    var profileText: String? = null
    /**
     * The default of 102 equals CHILD_PROFILE_UNSPECIFIED, which personalization treats the same
     * as any other value that is not male.
     */
    var gender: Int = 102
    var caregiverIDs: ArrayList<String>? = null
    var originalDueDate: Date? = null
    var serverCorrectedAge: Int? = null

    // ui
    val ageString: String?
        get() {
            if (this.birthdate != null) {
                val ageInMonths = getAgeInMonths()
                // serverAge, if set, wins over the months derived from birthdate. The weeks count
                // for a zero-month age is still measured from birthdate.
                return translateMonthsToString(ageInMonths, this.birthdate!!)
            }
            return null
        }

    val correctedAgeInMonths: Int?
        get() {
            // A server-supplied corrected age counts only when it is under 24 months and differs
            // from serverAge. For example, serverAge 5 with serverCorrectedAge 3 gives 3, while 5
            // with 5 gives null. A value of 24 or more returns null without trying the local
            // calculation below.
            if (this.serverCorrectedAge != null && this.originalDueDate != null) {
                if (this.serverCorrectedAge!! < 24) {
                    if (this.serverAge == null || this.serverCorrectedAge != this.serverAge) {
                        return this.serverCorrectedAge
                    }
                }
            } else if (this.originalDueDate != null) {
                val ageInMonths = getAgeInMonths()
                if (ageInMonths != null && ageInMonths < 24) {
                    val monthsFromDate = getMonthsFromDate(this.originalDueDate!!)
                    if (monthsFromDate != ageInMonths) {
                        return monthsFromDate
                    }
                }
            }
            return null
        }

    val correctedAgeString: String?
        get() {
            if (this.originalDueDate != null) {
                val ageInMonths = getAgeInMonths()
                if (ageInMonths != null && ageInMonths < 24) {
                    val correctedAgeInMonths = this.correctedAgeInMonths

                    val ageString =
                        this.translateMonthsToString(correctedAgeInMonths, this.originalDueDate!!)
                    if (ageString != null) {
                        // For example, "3 MONTHS OLD" becomes "(3 months corrected)".
                        // DUE_DATE_APPROACHING contains no OLD, so it becomes "(due date
                        // approaching)".
                        var correctedAge = ageString.replace("OLD", "CORRECTED", false)
                        correctedAge = correctedAge.toLowerCase()

                        return "($correctedAge)"
                    }
                }
            }

            return null
        }

    /**
     * Returns null only when both serverAge and birthdate are null.
     */
    private fun getAgeInMonths(): Int? = this.serverAge ?: this.birthdate?.let { getMonthsFromDate(it) }

    /*
    Fun personalization stuff
     */

    fun getPersonalizedString(template: String?): String? {
        if (template == null) {
            return null
        }

        // Matches each [...] segment that holds no closing bracket inside it. Text outside the
        // segments is copied unchanged, and a null template returns null.
        val re = Pattern.compile("(\\[[^\\]]*\\])")
        val m = re.matcher(template)

        var lastIndex = 0
        val s = StringBuilder()

        while (m.find()) {
            // Add in bracketed string if it was not at the beginning
            val startIndex = m.start()
            if (startIndex > lastIndex) {
                val partialString = template.substring(lastIndex, startIndex)
                s.append(partialString)
            }

            // Add in the match string, making sure to strip the brackets
            val match = m.group(1)
            val strippedMatch = match.substring(1, match.length - 1)
            val matchedString = getPersonalizedMatch(strippedMatch)
            s.append(matchedString)

            lastIndex = m.end()
        }

        // Add in remaining part of string
        if (lastIndex < template.length) {
            val remainingString = template.substring(lastIndex)
            s.append(remainingString)
        }

        return s.toString()
    }

    /**
     * Picks the first half of "a|b" when the gender is male and the second half otherwise, then
     * expands {word} tokens. For example, "{firstName} and his|{firstName} and her" with gender
     * 101 and firstName Sam yields "Sam and her".
     */
    private fun getPersonalizedMatch(match: String): String {
        val splitMatches = match.split("|")
        val splitMatch: String
        if (splitMatches.size == 2) {
            splitMatch = if (this.gender == CHILD_PROFILE_MALE) splitMatches[0] else splitMatches[1]
        } else {
            // A segment without exactly one | expands to an empty string, so it drops out of the
            // output entirely.
            splitMatch = ""
        }

        val re = Pattern.compile("\\{(\\w+)\\}")
        val m = re.matcher(splitMatch)

        var lastIndex = 0
        val s = StringBuilder()

        while (m.find()) {
            // Add in brackted string if it was not at the beginning
            val startIndex = m.start()
            if (startIndex > lastIndex) {
                val partialString = splitMatch.substring(lastIndex, startIndex)
                s.append(partialString)
            }

            // Replace the first name variable with the child's first name
            var variable = m.group(1)
            // {firstName} becomes the child's name. Any other token is written as its bare word,
            // without the braces.
            if (variable == FIRST_NAME_VARIABLE) {
                // Reading the lateinit firstName throws if it was never assigned.
                variable = this.firstName
            }
            s.append(variable)

            lastIndex = m.end()
        }

        // Add in remaining part of string
        if (lastIndex < splitMatch.length) {
            val remainingString = splitMatch.substring(lastIndex)
            s.append(remainingString)
        }

        return s.toString()
    }

    /*
    Settings stuff
     */

    fun getSettingsBirthdayTitle(context: Context): String {
        // The due-date label and date are shown exactly when a corrected age string exists. That
        // also guarantees originalDueDate is non-null when it is formatted below.
        return if (this.correctedAgeString != null) {
            context.getString(R.string.original_due_date)
        } else {
            context.getString(R.string.birthdate)
        }
    }

    val settingsBirthdayString: String
        get() {
            val dateFormatter = getFullMonthDateFormatter()

            return if (this.correctedAgeString != null) {
                dateFormatter.format(this.originalDueDate)
            } else {
                this.birthdate?.let { dateFormatter.format(it) } ?: ""
            }
        }

    /*
    Utility methods
     */

    // ui
    private fun translateMonthsToString(ageInMonths: Int?, birthdate: Date): String? {
        // Months above 1 use the plural and 1 uses the singular. Zero months falls back to whole
        // weeks, where 0 weeks reads "0 WEEKS OLD". Negative months or negative weeks, meaning a
        // future date, give DUE_DATE_APPROACHING.
        if (ageInMonths == null) {
            return null
        }
        if (ageInMonths > 1) {
            return ageInMonths.toString() + " MONTHS OLD"
        } else if (ageInMonths == 1) {
            return ageInMonths.toString() + " MONTH OLD"
        } else if (ageInMonths == 0) {
            val weeks = getWeeksFromDate(birthdate)
            if (weeks == 0 || weeks > 1) {
                return weeks.toString() + " WEEKS OLD"
            } else if (weeks == 1) {
                return weeks.toString() + " WEEK OLD"
            }
        }
        return DUE_DATE_APPROACHING
    }

    val fullName: String
        get() {
        // Joins the non-empty parts with one space. When lastName is null and firstName is empty,
        // the result is "".
        if (lastName == null) {
            return if (firstName.isEmpty()) "" else firstName
        }

        return when {
            firstName.isEmpty() -> lastName!!
            lastName!!.isEmpty() -> firstName
            else -> "$firstName $lastName"
        }
    }

}
