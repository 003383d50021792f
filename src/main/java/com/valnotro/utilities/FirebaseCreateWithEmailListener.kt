/*
 * Receives the four outcomes of account creation: done, canceled, failed, timed out.
 */
package com.valnotro.utilities

interface FirebaseCreateWithEmailListener {
    fun onCreateWithEmailComplete()
    fun onCreateWithEmailCanceled()
    fun onCreateWithEmailFailed(exception: Exception?)
    fun onCreateWithEmailTimeout()
}
