package com.valnotro.utilities

/**
 * A listener interface to report back from the Firebase Sign In with Email
 *
 * onSignInWithEmailComplete - called when the sign in has succeeded
 * onSignInWithEmailFailed - called when the sign in has failed
 * onSignInWithEmailCanceled - called when the sign in was cancelled
 * onSignInWithEmailTimeout - called if the sign in takes longer than 30 seconds
 */
interface FirebaseSignInWithEmailListener {
    /**
     * Timeout is reported only if none of the task callbacks has run within 30 seconds.
     */
    fun onSignInWithEmailComplete()
    fun onSignInWithEmailFailed(exception: Exception?)
    fun onSignInWithEmailCanceled()
    fun onSignInWithEmailTimeout()
}
