/*
 * Signs in to Firebase with a given credential and reports success, failure, cancellation or a
 * 30-second timeout. The task callbacks call the listener passed into the call and set `complete`.
 * startTimer then posts a check that reports a timeout only for the newest call, only while
 * `complete` is false, and only while a listener is stored.
 */
package com.valnotro.utilities

import android.app.Activity
import android.os.Handler
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

class FirebaseSignInWithCredentialHelper {

    /**
     * Only the timeout check reads this field. Clearing it with removeListener does not stop the
     * task callbacks, which use the parameter.
     */
    var listener: FirebaseSignInWithCredentialListener? = null
    /**
     * This is shared across calls. Any callback from any call sets it to true.
     */
    var complete = false
    /**
     * This is incremented on each call. A timer whose captured id no longer matches stays silent.
     */
    private var timerId = 0

    fun removeListener(listener: FirebaseSignInWithCredentialListener) {
        if (this.listener == listener) {
            this.listener = null
        }
    }

    fun signInWithCredential(
        activity: Activity,
        credential: AuthCredential,
        listener: FirebaseSignInWithCredentialListener
    ) {
        this.listener = listener
        // Reset so that a finished earlier call does not hide this call's timeout.
        complete = false

        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        // An unsuccessful task reports nothing here; onFailure or onCanceled sends
                        // that outcome.
                        if (task.isSuccessful) {
                            listener.onSignInWithCredentialComplete()
                        }

                        complete = true
                    }
                })
                .addOnFailureListener(activity, object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        listener.onSignInWithCredentialFailed(exception)

                        complete = true
                    }
                })
                .addOnCanceledListener(activity, object : OnCanceledListener {
                    override fun onCanceled() {
                        listener.onSignInWithCredentialCanceled()

                        complete = true
                    }
                })

        // The timer starts after all three callbacks are attached.
        startTimer()
    }

    private fun startTimer() {
        // Handler() uses the calling thread's Looper. 30000 ms is 30 s. Only the newest call's
        // timer reports.
        val id = ++timerId
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (id == timerId && !complete && listener != null) {
                    listener!!.onSignInWithCredentialTimeout()
                }
            }
        }, 30000L)
    }
}
