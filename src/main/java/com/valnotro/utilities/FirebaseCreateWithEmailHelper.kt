/*
 * Creates a Firebase account from an email and password. If the address is already registered, it
 * signs in with the same email and password instead. Each task callback reports to the listener
 * passed into the call and then sets `complete`. Callbacks are attached with the activity, so they
 * run in that activity's scope. After the callbacks are attached, startTimer posts a 30-second
 * check that reports a timeout only if no callback has set `complete` and a listener is still
 * stored.
 */
package com.valnotro.utilities

import android.app.Activity
import android.os.Handler
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException

class FirebaseCreateWithEmailHelper {

    /**
     * Only the timeout check reads this field. The task callbacks call the listener parameter
     * directly, so clearing this field silences only the timeout.
     */
    var listener: FirebaseCreateWithEmailListener? = null
    /**
     * Every callback sets this, whether the task succeeded or not. The timeout fires only while it
     * is still false.
     */
    var complete = false
    /**
     * Counts calls so that only the newest call's timer can report.
     */
    private var timerId = 0

    /**
     * The field is cleared only when it holds this same listener (by ==); any other listener
     * leaves it unchanged.
     */
    fun removeListener(listener: FirebaseCreateWithEmailListener) {
        if (this.listener == listener) {
            this.listener = null
        }
    }

    fun createAccountWithEmailAndPassword(
        activity: Activity,
        email: String,
        password: String,
        listener: FirebaseCreateWithEmailListener
    ) {
        this.listener = listener
        // Reset so that a finished earlier call does not hide this call's timeout.
        complete = false

        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity, object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    // An unsuccessful task reports nothing here; onFailure or onCanceled sends
                    // that outcome.
                    if (task.isSuccessful) {
                        listener.onCreateWithEmailComplete()
                    }

                    complete = true
                }
            })
            .addOnFailureListener(activity, object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    // A collision exception means the email is already registered. Sign-in is then
                    // tried with the same email and password, and its result goes to the same
                    // listener methods.
                    when (exception) {
                        is FirebaseAuthUserCollisionException -> {
                            auth.signInWithEmailAndPassword(email, password)
                                .addOnCompleteListener(activity, object : OnCompleteListener<AuthResult> {
                                    override fun onComplete(task: Task<AuthResult>) {
                                        if (task.isSuccessful) {
                                            listener.onCreateWithEmailComplete()
                                        }

                                        complete = true
                                    }
                                })
                                .addOnFailureListener(activity, object : OnFailureListener {
                                    override fun onFailure(e: Exception) {
                                        listener.onCreateWithEmailFailed(e)

                                        complete = true
                                    }
                                })
                                .addOnCanceledListener(activity, object : OnCanceledListener {
                                    override fun onCanceled() {
                                        listener.onCreateWithEmailCanceled()

                                        complete = true
                                    }
                                })
                        }
                        else -> {
                            listener.onCreateWithEmailFailed(exception)

                            complete = true
                        }
                    }
                }
            })
            .addOnCanceledListener(activity, object : OnCanceledListener {
                override fun onCanceled() {
                    listener.onCreateWithEmailCanceled()

                    complete = true
                }
            })

         // This is started last, from the calling thread, which must have a Looper for Handler()
         // to work.
         startTimer()
    }

    private fun startTimer() {
        // Two quick calls get ids 1 and 2. When the first timer runs it sees 1 != 2 and stays
        // silent.
        val id = ++timerId
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (id == timerId && !complete && listener != null) {
                    listener!!.onCreateWithEmailTimeout()
                }
            }
        }, 30000L)
    }
}
