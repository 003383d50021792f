/*
 * Reauthenticates the signed-in Firebase user, using email and password if both are given,
 * otherwise a Facebook access token. The result goes to the listener passed into the call. Every
 * task callback sets `complete`, and a 30-second timer reports a timeout if none has run and a
 * listener is still stored.
 */
package com.valnotro.utilities

import android.app.Activity
import android.os.Handler
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

class FirebaseReauthenticateUserHelper {

    /**
     * Only the timeout check reads this field; the callbacks use the parameter.
     */
    var listener: FirebaseReauthenticateUserListener? = null
    var complete = false

    fun removeListener(listener: FirebaseReauthenticateUserListener) {
        if (this.listener == listener) {
            this.listener = null
        }
    }

    fun reauthenticateUser(
        activity: Activity,
        email: String?,
        password: String?,
        accessToken: String?,
        listener: FirebaseReauthenticateUserListener
    ) {
        this.listener = listener
        complete = false

        val auth = FirebaseAuth.getInstance()

        var credential: AuthCredential? = null

        // Email and password take priority. The token is used only when either of them is null,
        // even if a token was also passed.
        if (email != null && password != null) {
            credential = EmailAuthProvider.getCredential(email, password)
        } else if (accessToken != null) {
            credential = FacebookAuthProvider.getCredential(accessToken)
        }

        // With no usable credential, failure is reported at once and no timer starts. `complete`
        // stays false.
        if (credential == null) {
            listener.onReauthFailed(IllegalArgumentException("Couldn't delete your account. Please try again later or contact us at support@company.example"))
            return
        }

        // If no user is signed in, nothing is attached, and the only report is the timeout.
        auth.currentUser?.reauthenticate(credential)?.addOnCompleteListener(activity, object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    listener.onReauthComplete()
                }

                complete = true
            }
        })?.addOnFailureListener(activity, object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                listener.onReauthFailed(exception)

                complete = true
            }
        })?.addOnCanceledListener(activity, object : OnCanceledListener {
            override fun onCanceled() {
                listener.onReauthCanceled()

                complete = true
            }
        })

        startTimer()
    }

    private fun startTimer() {
        // There is no call id here, so an earlier call's timer can still report if a later call
        // reset `complete`.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (!complete && listener != null) {
                    listener!!.onReauthTimeout()
                }
            }
        }, 30000L)
    }
}
