/*
 * Drives the server side of sign-up once Firebase has a signed-in user. It fetches the Firebase ID
 * token, builds a profile from the Firebase user, and then either sends one create-account request
 * or accepts a caregiver invite. The host receives outcomes through CreateAccountHelperListener:
 * showError on failures, onTokenComplete after the token is stored, and onCreateAccountComplete on
 * success. When the server answers with an invite id, the helper opens the accept-invite screen
 * and waits for onInviteAccepted or onInviteDeclined, reusing the profiles, method and link
 * parameters saved in its Tmp fields. Invite results arrive as local broadcasts, and cleanUp
 * releases pending fetches, the token listener and the receiver.
 */
package com.valnotro.playfully.registration

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAccountManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLCreateAccountOrLoginWithChildRequest
import com.valnotro.fetchers.PFLCreateAccountOrLoginWithChildResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.datasources.getOrCreateInviteDataSource
import com.valnotro.playfully.firstuse.InviteListener
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.utilities.DeviceInfo
import com.valnotro.utilities.FirstUseInviteInfo
import com.valnotro.utilities.FirebaseTokenListener
import com.valnotro.utilities.PFLAnalyticsSignUpMethodEmail
import com.valnotro.utilities.PFLAnalyticsSignUpMethodFB
import com.valnotro.utilities.getFirebaseErrorMessage
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile
import com.valnotro.viewmodels.assignFirstAndLastName

import io.branch.referral.Branch
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * Implements three callback interfaces so one instance receives token results, API responses and
 * invite-screen choices; the given activity is used for every factory call and the listener for
 * every notification.
 */
class CreateAccountHelper(val activity: Activity, val listener: CreateAccountHelperListener) : FirebaseTokenListener, PFLAPIManagerCallback, InviteListener {

    /**
     * The in-flight create request; while non-null it blocks a second request in
     * makeCreateAccountRequestWithProfiles, it is compared with == in didReturnResponse, and it is
     * reset to null after any matching response.
     */
    private var createAccountRequest: PFLCreateAccountOrLoginWithChildRequest? = null

    /**
     * Profiles saved by a non-invite request so onInviteAccepted and onInviteDeclined can reuse
     * them after the invite screen returns.
     */
    private var childProfileTmp: ChildProfile? = null
    private var userProfileTmp: UserProfile? = null
    /**
     * Defaults to 1 (email) until a request sets it. logSignUpComplete reads it
     * on every success, including invite acceptance.
     */
    private var signUpMethodTmp: Int = 1
    /**
     * Link parameters and invite id kept for the same later invite callbacks; inviteIdTmp is
     * filled in by showInviteScreen.
     */
    private var branchParamsTmp: JSONObject? = null
    private var inviteIdTmp: String? = null

    /**
     * Returns null when no Firebase user is signed in. Method 2 uses provider 1 and takes the name
     * from the Firebase display name; any other method uses provider 0 and userFullName. When the
     * Firebase user has no display name, each provider entry with a name overwrites the previous
     * one, so the last named entry wins. The email override takes precedence over the Firebase
     * email; with neither, email is not assigned.
     */
    private fun constructUserProfile(signUpMethod: Int, emailOverride: String?, userFullName: String?): UserProfile? {

        val currentUser = FirebaseAuth.getInstance().currentUser
        var userProfile: UserProfile? = null
        if (currentUser != null) {
            userProfile = UserProfile()

            // sign up method 2 is Facebook (provider 1), otherwise Firebase (provider 0)
            if (signUpMethod == 2) {
                userProfile.provider = 1
                assignFirstAndLastName(userProfile, currentUser.displayName)
            }
            else {
                userProfile.provider = 0
                assignFirstAndLastName(userProfile, userFullName)
            }

            for (userInfo in currentUser.providerData) {
                // Only a facebook.com provider entry supplies providerID; with several such
                // entries the last uid is kept.
                if (userInfo.providerId == "facebook.com") {
                    userProfile.providerID = userInfo.uid
                }

                if (currentUser.displayName == null && userInfo.displayName != null) {
                    assignFirstAndLastName(userProfile, userInfo.displayName)
                }
            }

            if (emailOverride != null) // email account logged in with
                userProfile.email = emailOverride
            else if (currentUser.email != null)
                userProfile.email = currentUser.email!!
        }

        return userProfile
    }

    /**
     * Pairs the Firebase-built profile with the child profile held by the get-started controller.
     * A null profile ends in the generic showError, unless an invite id is given.
     */
    fun makeCreateAccountRequest(signUpMethod: Int, emailOverride: String?, userFullName: String?, inviteId: String?, branchLinkParams: JSONObject?) {

        val userProfile = constructUserProfile(signUpMethod, emailOverride, userFullName)

        val getStartedController = createDefaultGetStartedController(activity)

        makeCreateAccountRequestWithProfiles(getStartedController.childProfileTmp, userProfile, signUpMethod, inviteId, branchLinkParams)
    }

    /**
     * Two paths. With an invite id it only records the method, asks the invite data source to
     * accept the link and waits for the accept broadcasts; no create request is sent and the Tmp
     * profiles stay as they were. Without one it saves its inputs for the invite callbacks and
     * sends a single create request. That request needs both profiles and no request already
     * pending; otherwise an error is reported.
     */
    fun makeCreateAccountRequestWithProfiles(childProfile: ChildProfile?, userProfile: UserProfile?, signUpMethod: Int, inviteId: String?, branchLinkParams: JSONObject?) {

        if (inviteId != null) {

            signUpMethodTmp = signUpMethod

            val inviteDataSource = getOrCreateInviteDataSource(activity)
            inviteDataSource.acceptCaregiverLinkForUser(userProfile, inviteId)

            // register for notifications
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(inviteDataSourceReceiver)
            // The unregister just before drops any earlier registration, so a repeated call does
            // not deliver each broadcast twice; one registration per action follows.
            LocalBroadcastManager.getInstance(activity).registerReceiver(inviteDataSourceReceiver, IntentFilter("InviteDataSourceAcceptFailed"))
            LocalBroadcastManager.getInstance(activity).registerReceiver(inviteDataSourceReceiver, IntentFilter("InviteDataSourceAcceptSucceeded"))

        }
        else {
            childProfileTmp = childProfile
            userProfileTmp = userProfile
            signUpMethodTmp = signUpMethod
            branchParamsTmp = branchLinkParams

            if (createAccountRequest == null && userProfile != null && childProfile != null) {

                val request = PFLCreateAccountOrLoginWithChildRequest()
                request.firstName = userProfile.firstName
                request.lastName = userProfile.lastName
                request.emailAddress = userProfile.email!!.toLowerCase(Locale.ROOT)
                request.providerID = userProfile.providerID
                request.provider = userProfile.provider

                request.childFirstName = childProfile.firstName
                request.childLastName = childProfile.lastName
                request.birthdate = childProfile.birthdate
                val originalDueDate = childProfile.originalDueDate
                // The due date is copied only when present; otherwise the request keeps its own
                // default.
                if (originalDueDate != null)
                    request.originalDueDate = originalDueDate
                request.gender = childProfile.gender

                // offset from GMT in seconds
                val timeZone = TimeZone.getDefault()
                // rawOffset is in milliseconds and excludes daylight saving, so UTC-5 gives
                // -18000000 / 1000 = -18000 seconds even in summer.
                request.tzOffset = timeZone.rawOffset/1000
                request.countryCode = DeviceInfo.getCountryCode(activity)

                // Methods 1, 2 and 3 map to the three server labels; any other value leaves
                // request.signUpMethod unset.
                if (signUpMethod == 1) {
                    request.signUpMethod = "sign_up_email"
                }
                else if (signUpMethod == 2) {
                    request.signUpMethod = "sign_up_fb"
                }
                else if (signUpMethod == 3) {
                    request.signUpMethod = "sign_up_add_child"
                }

                // Copies the Branch link fields with the opt getters, which do not throw on
                // missing keys; is_first_session is sent as 1 or 0.
                if (branchLinkParams != null) {
                    request.branchChannel = branchLinkParams.optString("~channel")
                    request.branchCampaign = branchLinkParams.optString("~campaign")
                    request.branchFeature = branchLinkParams.optString("~feature")

                    if (branchLinkParams.optBoolean("+is_first_session"))
                        request.branchIsFirstSession = 1
                    else
                        request.branchIsFirstSession = 0

                    request.branchTags = branchLinkParams.optJSONArray("~tags")
                    request.branchReferringLink = branchLinkParams.optString("~referring_link")
                    request.branchAdFormat = branchLinkParams.optString("~ad_format")
                    request.branchCampaignId = branchLinkParams.optString("~campaign_id")
                }

                // cleanUp passes this tag, together with the request, to cancelFetch.
                request.tag = request.javaClass.simpleName

                createAccountRequest = request

                // The answer comes back through didReturnResponse on this object.
                createDefaultAPIManager(activity).fetch(request, this)
            }
            else {
                // Reached when a request is still pending or either profile is null.
                listener.showError("We're having trouble creating your account. Please try again later.")
            }
        }
    }

    /**
     * Releases what the helper may have started: it cancels the token listener and the pending
     * create request, calls the get-started controller's cleanUp and removes the invite receiver.
     * FirstUseCreateAccountActivity calls it just before moving to the main screen.
     */
    fun cleanUp() {

        // cancel auth token listener if still listening
        createDefaultAccountManager(activity).cancelIdTokenListener(this)

        createDefaultAPIManager(activity).let { apiManager ->
            createAccountRequest?.let {
                apiManager.cancelFetch(it, it.tag)
            }
        }

        createDefaultGetStartedController(activity).cleanUp()

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(inviteDataSourceReceiver)
    }

    /**
     * Starts fetching the signed-in Firebase user's token; the result comes to the onToken
     * callbacks below. With no current user the flow ends as a cancellation.
     */
    fun getFirebaseToken() {
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            // The result arrives at onTokenComplete, onTokenFailed, onTokenCanceled or
            // onTokenTimeout.
            createDefaultAccountManager(activity).getIdToken(firebaseUser, false, this)
        } else {
            onTokenCanceled()
        }
    }

    override fun onTokenComplete(token: String?) {

        if (token != null) {
            // The token is stored with the account manager before the listener hears of it; a null
            // token becomes an error instead.
            createDefaultAccountManager(activity).setFirebaseToken(token)
            listener.onTokenComplete(token)
        }
        else {
            listener.showError("Unexpected Error Retrieving Token.")
        }
    }

    override fun onTokenFailed(exception: Exception?) {

        listener.showError(getFirebaseErrorMessage(exception))
    }

    override fun onTokenCanceled() {

        listener.showError("We're having an issue creating your account. Try again later.")
    }

    override fun onTokenTimeout() {

        listener.showError("We're having an issue creating your account at the moment. Try again later.")
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {

        // Only its own create request is handled. With a success and loginSuccess plus both
        // profiles, the profiles are saved and sign-up finishes. With loginSuccess but a missing
        // profile, the default error shows. Without loginSuccess, a present inviteId opens the
        // invite screen; with no inviteId, the server's errorMessage or the default shows. A
        // failed response shows the default. showInvite starts true, so only the invite case keeps
        // it.
        if (forRequest == createAccountRequest) {

            var accountCreated = false
            var showInvite = true
            var errorMessage = "Failed to create account. Try again."
            var createAccountResponse: PFLCreateAccountOrLoginWithChildResponse? = null

            if (response.success) {
                createAccountResponse = response.responseObj as PFLCreateAccountOrLoginWithChildResponse

                if (createAccountResponse.loginSuccess) {
                    showInvite = false

                    val userProfile = createAccountResponse.userProfile
                    val childProfile = createAccountResponse.childProfile

                    if (userProfile != null && childProfile != null) {

                        createDefaultProfileManager(activity).let { profileManager ->
                            profileManager.setProfileOnLoginWithChild(userProfile, childProfile)

                            profileManager.refreshUserProfile()
                        }

                        accountCreated = true
                    }
                }
                else {
                    val inviteId = createAccountResponse.inviteId

                    if (inviteId == null) {
                        // show error

                        val message = createAccountResponse.errorMessage
                        if (message != null) {
                            errorMessage = message
                        }

                        showInvite = false
                    }
                }
            }
            else {
                showInvite = false
            }

            if (accountCreated || showInvite) {

                if (showInvite) {
                    showInviteScreen(FirstUseInviteInfo(null, null, createAccountResponse?.subjectLine, createAccountResponse?.childName, createAccountResponse?.inviteId))
                }
                else {
                    handleAccountCreationSuccess(createAccountResponse?.userProfile?.userID)
                }
            }
            else {
                listener.showError(errorMessage)
            }

            // Clearing the request lets makeCreateAccountRequestWithProfiles accept a new one,
            // such as the retry from onInviteDeclined.
            createAccountRequest = null
        }
    }

    /**
     * Shared success path for a created account and an accepted invite. It sets the user id on
     * Firebase Analytics and Branch when known, logs the sign-up with the saved method, then
     * notifies the listener.
     */
    private fun handleAccountCreationSuccess(userId: String?) {

        // set user ID in Firebase Analytics & Branch
        if (userId != null) {
            FirebaseAnalytics.getInstance(activity).setUserId(userId)
            Branch.getInstance().setIdentity(userId)
        }

        logSignUpComplete(signUpMethodTmp)

        listener.onCreateAccountComplete()
    }

    /**
     * Logs the same sign-up to Firebase Analytics, the Facebook app-events logger and Branch. Only
     * methods 1 and 2 are logged; method 3 or any other value logs nothing.
     */
    private fun logSignUpComplete(signUpMethod: Int) {

        if (signUpMethod == 1) {
            val bundle = Bundle()
            bundle.putString("method", PFLAnalyticsSignUpMethodEmail)
            FirebaseAnalytics.getInstance(activity).logEvent("sign_up", bundle)

            val logger = AppEventsLogger.newLogger(activity)
            val fbBundle = Bundle()
            fbBundle.putString("fb_registration_method", PFLAnalyticsSignUpMethodEmail)
            logger.logEvent("fb_mobile_complete_registration", fbBundle)

            BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION).addCustomDataProperty("method", PFLAnalyticsSignUpMethodEmail).logEvent(activity)
        }
        else if (signUpMethod == 2) {
            val bundle = Bundle()
            bundle.putString("method", PFLAnalyticsSignUpMethodFB)
            FirebaseAnalytics.getInstance(activity).logEvent("sign_up", bundle)

            val logger = AppEventsLogger.newLogger(activity)
            val fbBundle = Bundle()
            fbBundle.putString("fb_registration_method", PFLAnalyticsSignUpMethodFB)
            logger.logEvent("fb_mobile_complete_registration", fbBundle)

            BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION).addCustomDataProperty("method", PFLAnalyticsSignUpMethodFB).logEvent(activity)
        }
    }

    /**
     * Receives the invite data source's accept result; both invite paths register it and cleanUp
     * removes it.
     */
    private val inviteDataSourceReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            // A matched action means the intent was non-null, which the !! below relies on.
            when (intent?.action) {
                    "InviteDataSourceAcceptSucceeded" -> {
                        handleInviteAcceptSucceeded(intent!!)
                    }
                    "InviteDataSourceAcceptFailed" -> {
                        handleInviteAcceptFailed(intent!!)
                    }
            }
        }
    }

    fun handleInviteAcceptSucceeded(intent: Intent) {

        // A missing UserId extra only skips setting the analytics ids; success still proceeds.
        handleAccountCreationSuccess(intent.getStringExtra("UserId"))
    }

    fun handleInviteAcceptFailed(intent: Intent) {

        // Shows the server message carried in the extra, which may be null.
        listener.showError(intent.getStringExtra("InviteServerErrorMessageExtra"))
    }

    /**
     * Saves the invite id for onInviteAccepted, hands the invite details to the get-started
     * controller with this helper as its listener, and opens the accept-invite screen.
     */
    private fun showInviteScreen(inviteInfo: FirstUseInviteInfo) {

        inviteIdTmp = inviteInfo.inviteId

        val getStartedController = createDefaultGetStartedController(activity)
        getStartedController.inviteInfo = inviteInfo
        getStartedController.inviteListener = this
        getStartedController.goToAcceptInviteActivity(activity)
    }

    /**
     * Accepts with the user profile and invite id saved earlier, then listens for the same
     * broadcasts as the direct invite path.
     */
    override fun onInviteAccepted() {

        val inviteDataSource = getOrCreateInviteDataSource(activity)
        inviteDataSource.acceptCaregiverLinkForUser(userProfileTmp, inviteIdTmp)

        // register for notifications
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(inviteDataSourceReceiver)
        LocalBroadcastManager.getInstance(activity).registerReceiver(inviteDataSourceReceiver, IntentFilter("InviteDataSourceAcceptFailed"))
        LocalBroadcastManager.getInstance(activity).registerReceiver(inviteDataSourceReceiver, IntentFilter("InviteDataSourceAcceptSucceeded"))
    }

    /**
     * The resend passes the pending-request guard because didReturnResponse already cleared
     * createAccountRequest before the invite screen answered.
     */
    override fun onInviteDeclined() {

        // passing inviteID = null so will create new account
        makeCreateAccountRequestWithProfiles(childProfileTmp, userProfileTmp, signUpMethodTmp, null, branchParamsTmp)
    }
}
