package com.valnotro.utilities

/**
 * Receives the outcomes of reauthenticating: done, canceled, failed, timed out.
 */
interface FirebaseReauthenticateUserListener {
    fun onReauthComplete()
    fun onReauthCanceled()
    fun onReauthFailed(exception: Exception?)
    fun onReauthTimeout()
}
