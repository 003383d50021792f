package com.valnotro.controllers

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.valnotro.playfully.appPrefs
import com.valnotro.playfully.R
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.registration.LoginActivity
import com.valnotro.utilities.FirebaseTokenHelper
import com.valnotro.utilities.FirebaseTokenListener
import com.valnotro.utilities.SingletonHolder

/**
 * This app's singleton instance manages anything in the app that requires Firebase.  This includes handling all communication with Firebase
 * -- once we have a valid token we'll store it in `firebaseToken` and recycle the token we already have for subsequent requests -- and holding the token we get
 * from Firebase.
 *
 *
 * @param accountMgrParams contains the API manager and application context.
 */
class AccountManager private constructor(val accountMgrParams: AccountManagerParams) : FirebaseTokenListener {

    companion object : SingletonHolder<AccountManager, AccountManagerParams>(::AccountManager)

    private val firebaseTokenHelper: FirebaseTokenHelper = FirebaseTokenHelper()
    /**
     * Only the application context is kept, so this singleton never holds on to an Activity.
     */
    private var appContext: Context? = accountMgrParams.context.applicationContext
    /**
     * Restored from preferences so a token survives an app restart; while it is non-null,
     * refreshUserToken(false) does not fetch again.
     */
    private var firebaseToken: String? = appPrefs.firebaseToken // Token acquired from Firebase

    // Sets the OAuth token to the Singleton and local preferences
    fun setFirebaseToken(token: String) {
        firebaseToken = token
        appPrefs.firebaseToken = token
        // Memory and preferences are updated before the broadcast, so a receiver that calls
        // getToken() already sees the new value.
        val intent = Intent(TOKEN_READY_INTENT)
        intent.putExtra(TOKEN, firebaseToken)
        if (appContext != null)
            LocalBroadcastManager.getInstance(appContext!!).sendBroadcast(intent)
    }

    fun getToken(): String? {
        return firebaseToken
    }

    fun resetToken(){
        firebaseToken = null
        appPrefs.firebaseToken = null
    }

    // Signs out and clears the stored token, then sends the user to the first use flow if the account was deleted,
    // otherwise to the login screen.
    private fun resetAndGoToSignUp(exception: Exception?) {

        // Sign out of Firebase and drop the stored token.
        val auth = FirebaseAuth.getInstance()
        // Sign out and clear the token before starting the next screen, so that screen never sees
        // the old token.
        auth.signOut()
        resetToken()

        // If the user's account has been deleted, send them back through the first use activity
        if (exception != null && exception is FirebaseAuthInvalidUserException) {

            val firstUseIntent = Intent(appContext, FirstUseSimplifiedActivity::class.java)
            // Needed because the activity is started from the application context, not from an
            // Activity.
            firstUseIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            firstUseIntent.putExtra("com.playfulllyapp.playfully.FIRST_USE_MESSAGE", appContext?.getString(R.string.re_auth_deleted_message))
            appContext?.startActivity(firstUseIntent)

        } else {

            val loginIntent = Intent(appContext, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            loginIntent.putExtra("com.valnotro.playfully.LOGIN_MESSAGE", appContext?.getString(R.string.re_auth_message))
            appContext?.startActivity(loginIntent)
        }
    }

    // Gets an OAuth token from Firebase
    fun getIdToken(user: FirebaseUser, forceRefresh: Boolean, listener: FirebaseTokenListener) {
        firebaseTokenHelper.getFirebaseToken(user, forceRefresh, listener)
    }

    // Cancels the listener for Firebase Tokens
    fun cancelIdTokenListener(listener: FirebaseTokenListener) {
        firebaseTokenHelper.removeListener(listener)
    }

    // Refresh Firebase token
    fun refreshUserToken(forceRefresh: Boolean) {
        val auth = FirebaseAuth.getInstance()
        auth.let {
            val currentUser = auth.currentUser
            // Nothing happens, and no callback fires, when no user is signed in. Otherwise a fetch
            // happens only if no token is cached or a refresh is forced.
            if(currentUser != null && (firebaseToken == null || forceRefresh)){
                // Passing this routes the result to the onToken* callbacks below.
                getIdToken(currentUser, forceRefresh, this)
            }
        }
    }

    // Token provider callbacks to assist with token refresh and reset any auth settings as needed.
    override fun onTokenComplete(token: String?) {
        Log.d(javaClass.simpleName, "Got Token During REFRESH: ${token != null}")
        if(token != null){
            setFirebaseToken(token)
        } else {
            val intent = Intent(TOKEN_FAILED_INTENT)
            appContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
        }
    }

    override fun onTokenFailed(exception: Exception?) {
        // Listeners hear about the failure before the sign-out and the new screen.
        val intent = Intent(TOKEN_FAILED_INTENT)
        appContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
        resetAndGoToSignUp(exception)
    }

    override fun onTokenCanceled() {
        val intent = Intent(TOKEN_FAILED_INTENT)
        appContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
        resetAndGoToSignUp(null)
    }

    override fun onTokenTimeout() {
        val intent = Intent(TOKEN_FAILED_INTENT)
        appContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
        resetAndGoToSignUp(null)
    }
}
