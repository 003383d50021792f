/*
 * Deletes the subscriber's account in stages. Tapping submit runs deleteAccountInternal, which
 * caches the API token and user id and then deletes the Firebase user. If Firebase needs a fresh
 * sign-in, a credentials dialog collects it, reauthentication runs, and deletion starts over. Once
 * the Firebase user is gone, the server delete request is sent with the cached values. On success
 * the screen switches to a thank-you state and the submit button may become a link to manage
 * subscriptions. Close, back and Done all return RESULT_OK with the didDelete flag.
 */
package com.valnotro.playfully.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuthException
import com.valnotro.controllers.createDefaultAccountManager
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLDeleteAccountRequest
import com.valnotro.fetchers.PFLDeleteAccountResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.utilities.FirebaseDeleteUserHelper
import com.valnotro.utilities.FirebaseDeleteUserListener
import com.valnotro.utilities.FirebaseReauthenticateUserHelper
import com.valnotro.utilities.FirebaseReauthenticateUserListener
import com.valnotro.utilities.showErrorAlertView
import java.util.TimeZone

/**
 * Boolean result extra, read by the caller to learn whether the account was deleted.
 */
const val EXTRA_DID_DELETE = "com.valnotro.playfully.DID_DELETE"

/**
 * DeleteAccountActivity:
 * Provides an interface to delete a subscriber's account
 */
class DeleteAccountActivity : AppCompatActivity(), PFLAPIManagerCallback,
    DeleteAccountReauthDialogListener, FirebaseReauthenticateUserListener,
    FirebaseDeleteUserListener {

    /**
     * One listener serves both buttons; onClick checks which view was tapped.
     */
    val buttonClickListener = ButtonClickListener()

    lateinit var titleLabel: TextView
    lateinit var didYouKnowMessage: TextView
    lateinit var doneButton: MaterialButton
    lateinit var progress: ConstraintLayout
    lateinit var submitButton: MaterialButton
    lateinit var noticeTitle: TextView
    lateinit var noticeText: TextView
    lateinit var confirmationLabel: TextView

    private val firebaseReauthHelper = FirebaseReauthenticateUserHelper()
    private val firebaseDeleteHelper = FirebaseDeleteUserHelper()

    /**
     * Read in deleteAccountInternal before the Firebase user is deleted, so the later server
     * request uses values captured while that account still existed.
     */
    var cachedToken: String? = null
    var cachedUserId: String? = null

    /**
     * Set only on a successful server reply; it changes what the submit button does and what the
     * result reports.
     */
    var didDelete = false

    /**
     * Kept so didReturnResponse can match the server reply and onDestroy can cancel it; reset to
     * null once handled.
     */
    var deleteAccountRequest: PFLDeleteAccountRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        // caching the views
        titleLabel = findViewById(R.id.white_banner)
        didYouKnowMessage = findViewById(R.id.did_you_know_message)
        doneButton = findViewById(R.id.done_button)
        doneButton.text = getString(R.string.done)
        doneButton.setOnClickListener(buttonClickListener)
        progress = findViewById(R.id.progress)
        submitButton = findViewById(R.id.submit_button)
        submitButton.text = getString(R.string.yes_delete)
        submitButton.setOnClickListener(buttonClickListener)
        noticeTitle = findViewById(R.id.notice_title)
        noticeText = findViewById(R.id.notice_text)
        confirmationLabel = findViewById(R.id.confirmation_label)

        // Start state: only the confirmation prompt and submit button show, while the notice, Done
        // button and spinner stay hidden.
        progress.visibility = View.GONE
        noticeTitle.visibility = View.GONE
        noticeText.visibility = View.GONE
        doneButton.visibility = View.GONE

        // update the did you know message
        val appFlagsManager = createDefaultAppFlagsManager(this)
        // The layout's default message stays when there are no app flags or no message in them.
        appFlagsManager.appFlags?.let {
            if (it.deleteAccountDidYouKnowMessage!= null) {
                didYouKnowMessage.text = it.deleteAccountDidYouKnowMessage
            }
        }
    }

    override fun onDestroy() {
        val apiManager = createDefaultAPIManager(this)
        // Detaching the listeners keeps Firebase callbacks from reaching this activity after it is
        // destroyed.
        firebaseReauthHelper.removeListener(this)
        firebaseDeleteHelper.removeListener(this)
        deleteAccountRequest?.let { apiManager.cancelFetch(it, javaClass.simpleName) }
        super.onDestroy()
    }

    /**
     * onCloseTap(view: [View]): User tapped the close button
     */
    fun onCloseTap(view: View) {
        finishWithResult()
    }

    /**
     * sendDeleteAccountRequest(): send request to delete account on the server
     */
    private fun sendDeleteAccountRequest() {
        progress.visibility = View.VISIBLE

        val defaultTimezone = TimeZone.getDefault()
        val deleteAccountRequest = PFLDeleteAccountRequest()
        // Milliseconds to seconds, for example UTC-5 gives -18000000 / 1000 = -18000.
        deleteAccountRequest.tzOffset = defaultTimezone.rawOffset / 1000
        deleteAccountRequest.lastKnownToken = cachedToken
        deleteAccountRequest.userId = cachedUserId
        this.deleteAccountRequest = deleteAccountRequest

        val apiManager = createDefaultAPIManager(this)
        apiManager.fetch(deleteAccountRequest, this)
    }

    /**
     * Firebase auth failures map to a fixed localized message; other exceptions give their own
     * message, or null when there is no exception.
     */
    private fun getExceptionErrorMessage(e: Exception?): String? {
        if (e is FirebaseAuthException) {
            return getString(R.string.delete_account_error)
        }

        return e?.message
    }

    /**
     * Reauthentication restarts the whole sequence, so the token and user id are cached again
     * before the Firebase delete is retried.
     */
    override fun onReauthComplete() {
        // will continue the deletion
        progress.visibility = View.VISIBLE
        deleteAccountInternal()
    }

    override fun onReauthFailed(exception: Exception?) {
        progress.visibility = View.GONE

        val errorMessage = getExceptionErrorMessage(exception)
        showErrorAlertView(getString(R.string.oops), errorMessage)
    }

    override fun onReauthCanceled() {
        progress.visibility = View.GONE
        showErrorAlertView(getString(R.string.oops), getString(R.string.delete_account_error))
    }

    override fun onReauthTimeout() {
        progress.visibility = View.GONE
        showErrorAlertView(getString(R.string.oops), getString(R.string.delete_account_error))
    }

    override fun onDeleteCanceled() {
        progress.visibility = View.GONE
        showErrorAlertView(getString(R.string.oops), getString(R.string.delete_account_error))
    }

    override fun onDeleteComplete() {
        // The Firebase delete is done; the server delete is the last step.
        progress.visibility = View.VISIBLE
        sendDeleteAccountRequest()
    }

    override fun onDeleteFailed(exception: java.lang.Exception?) {
        progress.visibility = View.GONE
        showErrorAlertView(getString(R.string.oops), getString(R.string.delete_account_error))
    }

    override fun onDeleteNeedsReauth() {
        progress.visibility = View.GONE

        // must reauthenticate before deleting the user
        val credentialsDialog = DeleteAccountReauthDialogFragment.newInstance(this)
        credentialsDialog.show(supportFragmentManager, "Credentials Dialog Fragment")
    }

    override fun onDeleteTimeout() {
        progress.visibility = View.GONE
        showErrorAlertView(getString(R.string.oops), getString(R.string.delete_account_error))
    }

    private fun deleteAccountInternal() {
        val accountManager = createDefaultAccountManager(this)
        val profileManager = createDefaultProfileManager(this)

        cachedToken = accountManager.getToken()
        cachedUserId = profileManager.userProfile?.userID

        // first delete the firebase account
        firebaseDeleteHelper.deleteUser(this, this)
    }

    /**
     * The values go to the helper unchanged, nulls included, with this activity as listener.
     */
    override fun onCredentialsSubmitted(email: String?, password: String?, accessToken: String?) {
        // sign in again to account
        firebaseReauthHelper.reauthenticateUser(
            this,
            email,
            password,
            accessToken,
            this
        )
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        if (forRequest == deleteAccountRequest) {
            progress.visibility = View.GONE

            // we got a response from the server
            var didSucceed = false
            // Generic text by default; when the server reports failure it is replaced by the
            // server's errorMessage, which may itself be null.
            var errorMessage: String? = getString(R.string.delete_account_error)
            if (response.success) {
                val deleteAccountResponse = response.responseObj as PFLDeleteAccountResponse
                if (deleteAccountResponse.success) {
                    // we did it!
                    didSucceed = true
                    didDelete = true

                    titleLabel.text = getString(R.string.thank_you)
                    didYouKnowMessage.text = getString(R.string.delete_thanks_message)

                    confirmationLabel.visibility = View.GONE
                    // The notice is shown only when non-empty and is rendered as HTML, with
                    // FROM_HTML_MODE_COMPACT on API 24 and above and the deprecated one-argument
                    // form below that.
                    if (deleteAccountResponse.noticeMessage != null &&
                        deleteAccountResponse.noticeMessage!!.isNotEmpty()) {
                        noticeText.visibility = View.VISIBLE
                        noticeTitle.visibility = View.VISIBLE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            noticeText.text = Html.fromHtml(deleteAccountResponse.noticeMessage, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            @Suppress("DEPRECATION")
                            noticeText.text = Html.fromHtml(deleteAccountResponse.noticeMessage)
                        }
                    } else {
                        noticeText.visibility = View.GONE
                        noticeTitle.visibility = View.GONE
                    }

                    // set up the UI
                    if (deleteAccountResponse.showDeviceSettingsButton) {
                        submitButton.text = getString(R.string.cancel_subscription)
                    } else {
                        submitButton.visibility = View.GONE
                    }
                    doneButton.visibility = View.VISIBLE
                }
                else {
                    errorMessage = deleteAccountResponse.errorMessage
                }
            }

            if (!didSucceed) {
                showErrorAlertView(getString(R.string.oops), errorMessage)
            }

            // Cleared whatever the outcome, so a repeated response no longer matches.
            deleteAccountRequest = null
        }
    }

    /**
     * ButtonClickListener: A handler for the various button clicks in the Activity
     */
    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            // The submit button has two roles, chosen by didDelete: start the deletion before
            // success, open subscription management after it.
            if (v == submitButton) {
                // delete button was tapped
                if (didDelete) {
                    // open up the URL to manage subscriptions
                    val appFlagsManager = createDefaultAppFlagsManager(this@DeleteAccountActivity)
                    // Nothing happens when the flags, the URL, or its text is missing or empty.
                    appFlagsManager.appFlags?.manageSubscriptionsURL?.let {
                        if (it.isNotEmpty()) {
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.data = Uri.parse( appFlagsManager.appFlags!!.manageSubscriptionsURL!!)
                            startActivity(browserIntent)
                        }
                    }
                } else {
                    // yes, delete me was tapped, delete the account
                    progress.visibility = View.VISIBLE
                    deleteAccountInternal()
                }
            } else if (v == doneButton) {
                // done button was tapped
                finishWithResult()
            }
        }
    }

    /**
     * Back also reports the result instead of finishing without one.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        // This literal has the same value as EXTRA_DID_DELETE.
        resultIntent.putExtra("com.valnotro.playfully.DID_DELETE", didDelete)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
