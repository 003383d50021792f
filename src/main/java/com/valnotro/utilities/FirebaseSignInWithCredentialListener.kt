package com.valnotro.utilities

/**
 * Receives sign-in outcomes: done, canceled, failed with the exception, or timed out.
 */
interface FirebaseSignInWithCredentialListener {
    fun onSignInWithCredentialComplete()
    fun onSignInWithCredentialCanceled()
    fun onSignInWithCredentialFailed(exception: Exception?)
    fun onSignInWithCredentialTimeout()
}
