/*
 * Fetches a Firebase ID token and reports the outcome to one FirebaseTokenListener.
 * getFirebaseToken stores the listener and clears complete, and each task callback sets complete.
 * A 30 s Handler timer then reports a timeout only while complete is false and a listener is still
 * set.
 */
package com.valnotro.utilities

import android.os.Handler

import com.google.firebase.auth.FirebaseUser

/**
 * Handles the refreshing of the firebase tokens for users
 */
class FirebaseTokenHelper {

    var listener: FirebaseTokenListener? = null

    var complete = false

    fun removeListener(listener: FirebaseTokenListener) {
        if (this.listener == listener) this.listener = null
    }

    fun getFirebaseToken(user: FirebaseUser?, force: Boolean, listener: FirebaseTokenListener) {
        this.listener = listener
        complete = false
        if (user == null) {
            listener.onTokenFailed(null)
            return
        }

        user.getIdToken(force)?.addOnCompleteListener {
            if (it.isSuccessful) {
                listener.onTokenComplete(it.result?.token)
            }
            complete = true
        }?.addOnFailureListener {
            listener.onTokenFailed(it)
            complete = true
        }?.addOnCanceledListener {
            listener.onTokenCanceled()
            complete = true
        }
        startTimer()
    }

    private fun startTimer() {
        // Handler() uses the calling thread's Looper, so getFirebaseToken must be called on a
        // Looper thread.
        Handler().postDelayed({
            if (!complete && listener != null) {
                listener!!.onTokenTimeout()
            }
        }, 30000)
    }
}
