package com.valnotro.viewmodels

const val PROVIDER_EMAIL = 0

const val PROVIDER_FB = 1

const val ACCOUNT_STATUS_APP_USER = 100
const val ACCOUNT_STATUS_NEWSLETTER_USER = 103

fun assignFirstAndLastName(userProfile: UserProfile, fullName: String?) {
    if (fullName != null) {

        fullName.trim().toString()
        var fullNameParts = fullName.trim().split(' ').toMutableList()

        if (fullNameParts.size > 0) {
            userProfile.firstName = fullNameParts[0]
            fullNameParts.removeAt(0)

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
