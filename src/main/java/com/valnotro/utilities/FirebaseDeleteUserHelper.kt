/*
 * Deletes the signed-in Firebase user and reports success, cancellation, a need to reauthenticate,
 * another failure, or a 30-second timeout. Callbacks go to the listener passed into the call and
 * set `complete`. The delayed timer checks `complete` and the stored listener.
 */
package com.valnotro.utilities

import android.app.Activity
import android.os.Handler
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException

class FirebaseDeleteUserHelper {

    /**
     * Only the timeout check reads this field; the callbacks use the parameter.
     */
    var listener: FirebaseDeleteUserListener? = null
    var complete = false

    fun removeListener(listener: FirebaseDeleteUserListener) {
        if (this.listener == listener) {
            this.listener = null
        }
    }

    fun deleteUser(
        activity: Activity,
        listener: FirebaseDeleteUserListener)
    {
        this.listener = listener
        complete = false

        val auth = FirebaseAuth.getInstance()
        // If no user is signed in, the safe calls attach nothing. The only report is then the
        // timeout after 30 s.
        auth.currentUser?.delete()?.addOnCompleteListener(activity, object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    listener.onDeleteComplete()
                }

                complete = true
            }
        })?.addOnFailureListener(activity, object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                when (exception) {
                    is FirebaseAuthRecentLoginRequiredException -> {
                        listener.onDeleteNeedsReauth()
                    }
                    else -> {
                        listener.onDeleteFailed(exception)
                    }
                }

                complete = true
            }
        })?.addOnCanceledListener(activity, object : OnCanceledListener {
            override fun onCanceled() {
                listener.onDeleteCanceled()

                complete = true
            }
        })

        startTimer()
    }

    private fun startTimer() {
        // There is no call id here, so every call's timer checks the same shared `complete` flag.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (!complete && listener != null) {
                    listener!!.onDeleteTimeout()
                }
            }
        }, 30000L)
    }

}
