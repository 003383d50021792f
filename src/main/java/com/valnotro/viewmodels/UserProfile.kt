/*
 * Models a user's account, sign-in provider, trial, paywall and invite state, plus free functions
 * for splitting and joining names. The pending invite lists are recomputed on each read by
 * filtering the stored invite lists, and stay null when the stored list is null. The trial
 * countdown compares local calendar dates with Joda-Time. assignFirstAndLastName puts the first
 * word of a full name in firstName and the remaining words in lastName, and getFullName joins them
 * back, skipping parts that are null or empty.
 */
package com.valnotro.viewmodels

import com.valnotro.fetchers.PFLInviteStatusPending
import org.joda.time.Days
import org.joda.time.LocalDate
import java.util.Date

class UserProfile {
    lateinit var userID: String
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var provider: Int = PROVIDER_EMAIL
    var providerID: String? = null
    var accountStatus: Int = 0
    var accountExpirationDate: Date? = null
    var accountExpired: Boolean = false
    var inTrialPeriod: Boolean = false
    var currentProductId: String? = null
    var linkedCaregivers: ArrayList<Caregiver>? = null
    var invitesSent: ArrayList<Invite>? = null
    var invitesReceived: ArrayList<Invite>? = null
    var canHaveFreeTrial: Boolean = false
    var settingsInviteTitle: String? = null
    var canSeeClassesTab: Boolean = false
    var androidShowFreeTrialPaywall: Boolean = false
    var payWallFlags: PayWallFlags? = null
    var freeTrialPayWallFlags: PayWallFlags? = null
    var payWallProductOverrides: ArrayList<PayWallProduct>? = null

    /**
     * Each read builds a new filtered list, so changing it does not alter invitesSent.
     */
    val pendingInvitesSent: List<Invite>?
        get() = invitesSent?.filter { it.status == PFLInviteStatusPending }

    val pendingInvitesReceived: List<Invite>?
        get() = invitesReceived?.filter { it.status == PFLInviteStatusPending }

    /**
     * Whole days from today to the account expiration date while in the trial period, else 0.
     */
    fun daysTillFreeTrialExpires(): Int {
        val expiration = accountExpirationDate
        if (!inTrialPeriod || expiration == null) {
            return 0
        }
        // Both sides become local dates, dropping time of day, so an expiration yesterday gives
        // -1, which is returned as is.
        return Days.daysBetween(LocalDate(), LocalDate(expiration)).days
    }
}

const val PROVIDER_EMAIL = 0

const val PROVIDER_FB = 1

const val ACCOUNT_STATUS_APP_USER = 100
const val ACCOUNT_STATUS_NEWSLETTER_USER = 103

fun assignFirstAndLastName(userProfile: UserProfile, fullName: String?) {
    if (fullName != null) {

        fullName.trim().toString()
        // For example, "Mary Ann Lee" gives firstName "Mary" and lastName "Ann Lee"; a blank name
        // sets firstName to an empty string.
        var fullNameParts = fullName.trim().split(' ').toMutableList()

        if (fullNameParts.size > 0) {
            userProfile.firstName = fullNameParts[0]
            fullNameParts.removeAt(0)

            // With a single word, lastName keeps whatever value it already had.
            if (fullNameParts.size > 0) {
                userProfile.lastName = fullNameParts.joinToString(" ")
            }
        }
    }
}

fun getFullName(userProfile: UserProfile?): String {
    if (userProfile == null) {
        return ""
    }

    val firstName = userProfile?.firstName
    val lastName = userProfile?.lastName

    // Empty strings count as missing, so firstName "" with lastName "Lee" returns "Lee".
    if ((!firstName.isNullOrEmpty()) && (!lastName.isNullOrEmpty())) {
        return "$firstName $lastName"
    }
    else if (!firstName.isNullOrEmpty()) {
        return firstName as String
    }
    else if (!lastName.isNullOrEmpty()) {
        return lastName as String
    }

    return ""
}
