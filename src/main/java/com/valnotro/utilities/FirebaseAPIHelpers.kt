/*
 * Turns a sign-in exception into a message for the user. The wrong password and unknown user codes
 * get fixed texts, and an account collision gets a log-in hint. Any other auth error keeps its own
 * message, while a non-auth exception or null gives null.
 */
package com.valnotro.utilities

import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthUserCollisionException

fun getFirebaseErrorMessage(exception: java.lang.Exception?): String? {
    if (exception is FirebaseAuthException) {
        val errorCode: String = exception.errorCode

        // NOTE: be vigilant on additions to this list and it matching strings below
        if (errorCode == "ERROR_WRONG_PASSWORD") {
            return "Email address and password combination is invalid."
        } else if (errorCode == "ERROR_USER_NOT_FOUND") {
            return "An account with this email address does not exist. " +
                    "Please create a new account."
        } else if (exception is FirebaseAuthUserCollisionException) {
            return "An account with this email address already exists. " +
                    "Please log in."
        } else {
            return exception.message
        }
    }
    return null
}
