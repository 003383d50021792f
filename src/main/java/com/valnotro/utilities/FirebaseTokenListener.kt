package com.valnotro.utilities

/**
 * A listener interface to report back from the Firebase Token getters
 *
 * onTokenComplete - called when the token retrieval has succeeded
 * onTokenFailed - called when the token retrieval has failed
 * onTokenCanceled - called when the token retrieval was cancelled
 * onTokenTimeout - called if the token retrieval takes longer than 30 seconds
 */
interface FirebaseTokenListener {
    fun onTokenComplete(token: String?)
    /**
     * exception is null when no user was supplied.
     */
    fun onTokenFailed(exception: Exception?)
    fun onTokenCanceled()
    fun onTokenTimeout()
}
