package com.valnotro.utilities

import android.app.Activity
import android.os.Handler

import com.google.firebase.auth.FirebaseAuth

/**
 * Handles the firebase sign in for users
 */
class FirebaseSignInWithEmailHelper {

    var listener: FirebaseSignInWithEmailListener? = null

    var complete = false
    private var timerId = 0

    fun removeListener(listener: FirebaseSignInWithEmailListener) {
        if (this.listener == listener) this.listener = null
    }

    /**
     * Listeners are tied to the activity, so Firebase drops them when it stops. The callbacks
     * below call the listener passed in here, not the field, so removeListener only silences the
     * timeout.
     */
    fun signInWithEmailAndPassword(activity: Activity, email: String,
                                   password: String, listener: FirebaseSignInWithEmailListener) {
        this.listener = listener
        complete = false
        val firebaseAuth = FirebaseAuth.getInstance()
        // This fires on success, failure and cancel alike. Only success is reported here; the
        // other two have their own listeners. Every path sets complete so the timer stays quiet.
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(activity) {
            if (it.isSuccessful) {
                listener.onSignInWithEmailComplete()
            }
            complete = true
        }.addOnFailureListener(activity) {
            listener.onSignInWithEmailFailed(it)
            complete = true
        }.addOnCanceledListener(activity) {
            listener.onSignInWithEmailCanceled()
            complete = true
        }
        startTimer()
    }

    private fun startTimer() {
        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread. The
        // timer is never cancelled. After 30 s it reports a timeout only if no result has arrived
        // and a listener is still set, and only for the newest call.
        val id = ++timerId
        Handler().postDelayed({
            if (id == timerId && !complete && listener != null) {
                listener!!.onSignInWithEmailTimeout()
            }
        }, 30000)
    }
}
