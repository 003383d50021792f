package com.valnotro.utilities

/**
 * Receives delete outcomes, including when the user must sign in again first.
 */
interface FirebaseDeleteUserListener {
    fun onDeleteComplete()
    fun onDeleteCanceled()
    fun onDeleteFailed(exception: Exception?)
    fun onDeleteNeedsReauth()
    fun onDeleteTimeout()
}
