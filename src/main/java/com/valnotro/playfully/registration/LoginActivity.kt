/*
 * Signs an existing account in by email and password or by Facebook, and sends password reset
 * emails. Either sign-in path goes through Firebase first, then getFirebaseTokenAndLogin fetches
 * the ID token. onTokenComplete saves the token and sends a login request to the app's server, and
 * didReturnResponse saves the profiles and moves to the main tab. signUpMethod records which path
 * ran (1 email, 2 Facebook) and is sent as loginMethod. showOnScreenMessage uses the same number
 * to put errors under the email form or under the Facebook button.
 */
package com.valnotro.playfully.registration

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultAccountManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLLoginRequest
import com.valnotro.fetchers.PFLLoginResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.fetchers.isNetworkAvailable
import com.valnotro.playfully.R
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.FirebaseSignInWithCredentialHelper
import com.valnotro.utilities.FirebaseSignInWithCredentialListener
import com.valnotro.utilities.FirebaseSignInWithEmailHelper
import com.valnotro.utilities.FirebaseSignInWithEmailListener
import com.valnotro.utilities.FirebaseTokenListener
import io.branch.referral.Branch
import java.util.Arrays
import java.util.TimeZone

/**
 * Intent extra keys for this screen; onCreate reads the same literals.
 */
const val EXTRA_PAGE_NUM = "com.valnotro.playfully.PAGE_NUM"
const val EXTRA_LOGIN_MESSAGE = "com.valnotro.playfully.LOGIN_MESSAGE"

/**
 * Keys under which onCreate reads the progress extras.
 */
private const val PROGRESS_SEGMENT_NUMBER = "progress_segment_number"
private const val DISPLAY_PROGRESS = "display_progress"

class LoginActivity : AppCompatActivity(),
    PFLAPIManagerCallback,
    FirebaseTokenListener,
    FirebaseSignInWithCredentialListener,
    FirebaseSignInWithEmailListener {
    private var errorText: AppCompatTextView? = null
    private var emailText: AppCompatEditText? = null
    private var passwordText: AppCompatEditText? = null
    private var submitButton: MaterialButton? = null
    private var forgotPasswordButton: MaterialButton? = null
    private var loginWithFBButton: MaterialButton? = null
    private var progressBar: ConstraintLayout? = null
    private var progressSegmentNumber: Int = 0
    private var displayProgress: Boolean = false

    // 1 = email sign-in, 2 = Facebook sign-in
    private var signUpMethod: Int = 0

    private var fbErrorText: AppCompatTextView? = null

    private var fbCallbackManager: CallbackManager? = null

    /**
     * The pending login request, compared with == in didReturnResponse and cleared after a
     * matching response.
     */
    private var loginRequest: PFLLoginRequest? = null
    private var mAuth: FirebaseAuth? = null

    private val firebaseSignInWithCredentialHelper = FirebaseSignInWithCredentialHelper()
    private val firebaseSignInWithEmailHelper = FirebaseSignInWithEmailHelper()
    private val  fbLoginResultHandler = FBLoginResultHandler()
    private val  focusChangeListener = FocusChangeListener()
    private val  buttonClickListener = ButtonClickListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_screen)

        supportActionBar?.hide()

        // These two reads use the same keys as the private constants above.
        this.displayProgress = intent.getBooleanExtra("display_progress", false)

        this.progressSegmentNumber = intent.getIntExtra("progress_segment_number", 0)

        this.emailText = findViewById(R.id.email)
        this.passwordText = findViewById(R.id.password)
        this.errorText = findViewById(R.id.error_text)
        this.fbErrorText = findViewById(R.id.fb_error_text)
        this.progressBar = findViewById(R.id.progress_view)

        this.submitButton = findViewById(R.id.submit_button)
        this.submitButton?.text = resources.getString(R.string.login)
        this.submitButton?.setOnClickListener(this.buttonClickListener)

        this.forgotPasswordButton = findViewById(R.id.forgot_password)
        this.forgotPasswordButton?.text = resources.getString(R.string.forgot_password)
        this.forgotPasswordButton?.setOnClickListener(this.buttonClickListener)

        this.loginWithFBButton = findViewById(R.id.login_with_facebook)
        this.loginWithFBButton?.setOnClickListener(this.buttonClickListener)

        val pageIndicator = findViewById<GetStartedPageIndicator>(R.id.page_indicator)

            val pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 0)

            // A page number of 0 or less, including a missing extra, hides the indicator.
            if (pageNum > 0) {
                pageIndicator.setPage(pageNum)
            } else {
                pageIndicator.visibility = View.GONE
            }

            val messageText = findViewById<TextView>(R.id.extra_message_text)

            val loginMessage = intent.getStringExtra("com.valnotro.playfully.LOGIN_MESSAGE")

            // The message view is shown only when the caller passed a login message.
            if (loginMessage != null) {
                messageText.visibility = View.VISIBLE
                messageText.text = loginMessage
            } else {
                messageText.visibility = View.GONE
            }

            this.fbCallbackManager = CallbackManager.Factory.create()

            val instance = LoginManager.getInstance()
            instance.registerCallback(this.fbCallbackManager!!, this.fbLoginResultHandler)

            mAuth = FirebaseAuth.getInstance()

            val rootView = findViewById<View>(R.id.main_layout) as ConstraintLayout
            // Focus landing on the root layout hides the keyboard through FocusChangeListener.
            rootView.setOnFocusChangeListener(this.focusChangeListener)
    }

    /**
     * Unregisters the Facebook callback, stops waiting for a token and detaches both Firebase
     * helpers from this activity; this relies on onCreate having created fbCallbackManager.
     */
    override fun onDestroy() {
        val instance = LoginManager.getInstance()
        instance.unregisterCallback(this.fbCallbackManager!!)

        val accountManager = createDefaultAccountManager(this)
        accountManager.cancelIdTokenListener(this)

        this.firebaseSignInWithCredentialHelper?.removeListener(this)

        this.firebaseSignInWithEmailHelper?.removeListener(this)

        super.onDestroy()
    }

    /**
     * A null result is ignored. Otherwise the sign-in result arrives at the onSignInWithCredential
     * callbacks, which set signUpMethod to 2.
     */
    private fun onFBLoginSuccess(loginResult: LoginResult?) {
        val result = loginResult ?: return

        this.progressBar?.visibility = View.VISIBLE

        val credential = FacebookAuthProvider.getCredential(result.accessToken.token)

        this.firebaseSignInWithCredentialHelper.signInWithCredential(this, credential, this)
    }

    private fun onFBLoginCancel() {
        // Do Nothing
    }

    private fun onFBLoginError(exception: FacebookException?) {
        // A null exception clears the Facebook label instead of showing text.
        var PFLString: String? = null
        if (exception != null) {
            PFLString = exception.localizedMessage
        }
        this.showOnScreenMessage(PFLString, 2)
    }

    /**
     * Clears both labels and checks the network, then logs out of any earlier Facebook session
     * before asking for public_profile and email.
     */
    fun onFacebookButtonTap() {
        this.errorText?.text = null
        this.fbErrorText?.text = null

        if (!isNetworkAvailable(this)) {
            this.showOnScreenMessage("Can't connect to network - check your Settings", 2)
            return
        }
        LoginManager.getInstance().logOut()
        LoginManager.getInstance()
            .logInWithReadPermissions(this, Arrays.asList(
                "public_profile",
                "email"))
    }

    fun onCloseTap(view: View) {
        this.finish()
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Needs only a non-empty email, via validateForm(true). Progress is shown before the network
     * check, and showOnScreenMessage hides it again. A successful task shows the reset notice;
     * failures are worded by this class's getFirebaseErrorMessage.
     */
    fun onForgotPasswordTap() {
        this.errorText?.text = null
        this.fbErrorText?.text = null

        if (this.validateForm(true)) {
            this.hideKeyboard(this.forgotPasswordButton!!)
            val emailText: String? = this.emailText?.text.toString()

            this.progressBar?.visibility = View.VISIBLE

            if (!isNetworkAvailable(this)) {
                this.showOnScreenMessage("Can't connect to network - check your Settings", 1)
                return
            }
            this.mAuth?.sendPasswordResetEmail(emailText ?: "")
                ?.addOnCompleteListener(this
            ) { task ->
                if (task.isSuccessful) {
                    this.showOnScreenMessage("Password reset email sent. Check your email and try again.", 1)
                }
            }
                ?.addOnFailureListener(this
            ) { e ->
                val PFLString: String? = getFirebaseErrorMessage(e)
                this.showOnScreenMessage(PFLString, 1)
            }
        } else {
            this.showOnScreenMessage(resources.getString(R.string.form_error_fields_blank), 1)
        }
    }

    /**
     * Tints the field's background with the given color resource, gray for filled and red for
     * blank.
     */
    private fun setTextFieldBorder(textField: AppCompatEditText?, colorId: Int) {
        val tintColor = ColorStateList.valueOf(ContextCompat.getColor(this, colorId))

        textField?.let { ViewCompat.setBackgroundTintList(it, tintColor) }
    }

    /**
     * Marks each checked field gray when filled and red when blank. For forgot password only the
     * email is checked; otherwise both are. Example: a blank email with a filled password returns
     * false, with the email red and the password gray.
     */
    private fun validateForm(isForgotPassword: Boolean): Boolean {
        val emailText: String = this.emailText?.text.toString()
        val passwordText: String = this.passwordText?.text.toString()

        var formIsValid = true

        if (emailText.isNotEmpty()) {
            this.setTextFieldBorder(this.emailText, R.color.playfullyTextGray)
        } else {
            formIsValid = false
            this.setTextFieldBorder(this.emailText, R.color.playfullyRed)
        }

        if (isForgotPassword) {
            return formIsValid
        }

        if (passwordText.isNotEmpty()) {
            this.setTextFieldBorder(this.passwordText, R.color.playfullyTextGray)
        } else {
            formIsValid = false
            this.setTextFieldBorder(this.passwordText, R.color.playfullyRed)
            return formIsValid
        }

        return formIsValid
    }

    /**
     * Blank fields show the generic message under the email form. Otherwise, after the network
     * check, Firebase email sign-in starts and reports to the onSignInWithEmail callbacks.
     */
    private fun onSubmit() {
        this.hideKeyboard(this.submitButton!!)

        this.errorText?.text = null
        this.fbErrorText?.text = null

        if (this.validateForm(false)) {
            // Looked up by the same ids as the fields assigned in onCreate.
            val emailText: String = findViewById<EditText>(R.id.email).text.toString()
            val passwordText: String = findViewById<EditText>(R.id.password).text.toString()

            if (!isNetworkAvailable(this)) {
                this.showOnScreenMessage("Can't connect to network - check your Settings", 1)
                return
            }

            this.progressBar?.visibility = View.VISIBLE

            this.firebaseSignInWithEmailHelper.signInWithEmailAndPassword(this, emailText, passwordText, this)
            return
        }

        // Show an error message
        this.showOnScreenMessage(resources.getString(R.string.form_error_fields_blank), 1)
    }

    /**
     * Every error message in this class comes from here. It maps two Firebase Auth codes to
     * friendly text and passes other Firebase Auth messages through. Any other exception type
     * returns null, which clears the label instead of showing text.
     */
    private fun getFirebaseErrorMessage(exception: Exception?): String? {
        if (exception is FirebaseAuthException) {
            return when (exception.errorCode) {

                "ERROR_WRONG_PASSWORD" -> {
                    "Email address and password combination is invalid."
                }

                "ERROR_USER_NOT_FOUND" -> {
                    "An account with this email address does not exist. Please create a new account."
                }

                else -> {
                    exception.message
                }
            }
        }

        return null
    }

    /**
     * Hides progress and shows the message under the Facebook button for method 2, otherwise under
     * the email form. It also clears the other label, so only one error is visible.
     */
    private fun showOnScreenMessage(message: String?, signupMethod: Int) {
        this.progressBar?.visibility = View.GONE

        if (signupMethod == 2) {
            this.fbErrorText?.text = message
            this.errorText?.text = null
        } else {
            this.errorText?.text = message
            this.fbErrorText?.text = null
        }
    }

    /**
     * The token result arrives at the onToken callbacks; with no current user the flow ends as a
     * cancellation. mAuth must already be set by onCreate.
     */
    private fun getFirebaseTokenAndLogin() {
        Log.d(this.javaClass.simpleName, "signIn success: " + this.signUpMethod)
        val firebaseUser = this.mAuth!!.currentUser
        val accountManager = createDefaultAccountManager(this)

        if (firebaseUser != null) {
            accountManager.getIdToken(firebaseUser, false, this)
        } else {
            onTokenCanceled()
        }
    }

    override fun onSignInWithEmailComplete() {
        // The method is recorded before the token fetch, so makeLoginRequest and any later error
        // use the email path.
        this.signUpMethod = 1

        this.getFirebaseTokenAndLogin()
    }

    override fun onSignInWithEmailFailed(exception: Exception?) {
        this.signUpMethod = 1

        val errorMessage = this.getFirebaseErrorMessage(exception)
        this.showOnScreenMessage(errorMessage, 1)
    }

    override fun onSignInWithEmailCanceled() {
        // Uses the last recorded method; before any sign-in callback sets it, it is 0, which
        // routes the message under the email form.
        this.showOnScreenMessage("We're having trouble logging you in right now. Try again later.", this.signUpMethod)
    }

    override fun onSignInWithEmailTimeout() {
        this.showOnScreenMessage("We're having trouble validating your account right now. Try again later.", this.signUpMethod)
    }

    override fun onSignInWithCredentialComplete() {
        this.signUpMethod = 2

        this.getFirebaseTokenAndLogin()

    }

    override fun onSignInWithCredentialFailed(exception: Exception?) {
        this.signUpMethod = 2

        val errorMessage = this.getFirebaseErrorMessage(exception)
        this.showOnScreenMessage(errorMessage, this.signUpMethod)
    }

    override fun onSignInWithCredentialCanceled() {
        this.showOnScreenMessage("We're having trouble logging you in at the moment. Try again later.", this.signUpMethod)
    }

    override fun onSignInWithCredentialTimeout() {
        this.showOnScreenMessage("We're having trouble validating your account at the moment. Try again later.", this.signUpMethod)
    }

    /**
     * Saves the token with the account manager before sending the login request; a null token is
     * shown as an error.
     */
    override fun onTokenComplete(token: String?) {
        token?.let {
            Log.d(this.javaClass.simpleName, "Got Token")
            val accountManager = createDefaultAccountManager(this)
            accountManager.setFirebaseToken(it)

            this.makeLoginRequest(this.signUpMethod)
        } ?: run {
            this.showOnScreenMessage("Unexpected Error Retrieving Token.", this.signUpMethod)
        }
    }

    override fun onTokenFailed(exception: Exception?) {
        this.showOnScreenMessage(this.getFirebaseErrorMessage(exception), this.signUpMethod)
    }

    override fun onTokenCanceled() {
        this.showOnScreenMessage("We're having trouble logging you in. Try again later.", this.signUpMethod)
    }

    override fun onTokenTimeout() {
        this.showOnScreenMessage("We're having trouble validating your account. Try again later.", this.signUpMethod)
    }

    /**
     * tzOffset is in seconds, without daylight saving, e.g. UTC+1 gives 3600000 / 1000 = 3600.
     * loginMethod is the 1 or 2 recorded earlier, and the answer arrives at didReturnResponse.
     */
    private fun makeLoginRequest(signupMethod: Int) {
        this.loginRequest = PFLLoginRequest()
        this.loginRequest!!.tzOffset = (TimeZone.getDefault().rawOffset / 1000)
        this.loginRequest!!.loginMethod = signupMethod
        this.loginRequest!!.tag = this.javaClass.simpleName

        createDefaultAPIManager(this).fetch(this.loginRequest!!, this)
    }

    private fun completeLoginActivityAndClearStack() {
        completeFirstUseAndGoToMainTab(this)
    }


    /**
     * PFLAPIManagerCallback methods
     */
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        var loginResponse: PFLLoginResponse

        // Only its own pending request is handled, and progress is hidden. With success and
        // loginSuccess, profiles are saved only when both are present, the user profile is
        // refreshed in every case, and the Firebase Analytics and Branch ids are set when a user
        // profile exists. Then the stack is cleared. Otherwise the server message or a generic one
        // shows in the label matching loginMethod.
        if (forRequest == this.loginRequest) {

            this.progressBar?.visibility = View.GONE

            if (response.success) {
                loginResponse = response.responseObj as PFLLoginResponse

                if (loginResponse.loginSuccess) {
                    val profileManager: ProfileManager = createDefaultProfileManager(this)

                    if (loginResponse.userProfile != null &&
                        loginResponse.childProfile != null) {
                        profileManager.setProfileOnLoginWithChild(loginResponse.userProfile!!, loginResponse.childProfile!!)
                    }

                    profileManager.refreshUserProfile()

                    if (loginResponse.userProfile != null) {
                        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                        firebaseAnalytics.setUserId(loginResponse.userProfile!!.userID)

                        val branch = Branch.getInstance()
                        branch.setIdentity(loginResponse.userProfile!!.userID)

                    }
                    this.completeLoginActivityAndClearStack()
                } else {
                    this.showOnScreenMessage(loginResponse.errorMessage, this.loginRequest!!.loginMethod!!)
                }
            } else {
                this.showOnScreenMessage("An error occurred. Please try again.", this.loginRequest!!.loginMethod!!)
            }
            // Clearing the request stops any later response from matching it.
            this.loginRequest = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the Facebook login handler never runs.
        this.fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    inner class FBLoginResultHandler : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult?) { this@LoginActivity.onFBLoginSuccess(result) }

        override fun onCancel() { this@LoginActivity.onFBLoginCancel() }

        override fun onError(error: FacebookException?) { this@LoginActivity.onFBLoginError(error)}
    }

    /**
     * Attached only to the root layout in onCreate; focus arriving there hides the keyboard.
     */
    inner class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus && view != null) {
                this@LoginActivity.hideKeyboard(view)
            }
        }
    }

    /**
     * Routes taps by view reference to the matching handler.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view) {
                this@LoginActivity.submitButton -> { this@LoginActivity.onSubmit() }
                this@LoginActivity.forgotPasswordButton -> { this@LoginActivity.onForgotPasswordTap() }
                this@LoginActivity.loginWithFBButton -> { this@LoginActivity.onFacebookButtonTap() }
            }
        }

    }
}
