/*
 * Hosts the first-use sign-up screen, offering email and password sign-up or Facebook login. Each
 * path first creates or signs in a Firebase user, then asks CreateAccountHelper for the ID token.
 * The helper calls back onTokenComplete, where the activity either asks for a missing email
 * through CollectEmailDialogFragment or requests the account. Errors from every stage end in
 * showOnScreenMessage, and success cleans up the helper and moves to the main tab. Facebook
 * results arrive only when onActivityResult forwards them to the callback manager registered in
 * onCreate.
 */
package com.valnotro.playfully.registration

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.fetchers.isNetworkAvailable
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.FirebaseCreateWithEmailHelper
import com.valnotro.utilities.FirebaseCreateWithEmailListener
import com.valnotro.utilities.FirebaseSignInWithCredentialHelper
import com.valnotro.utilities.FirebaseSignInWithCredentialListener
import com.valnotro.utilities.getFirebaseErrorMessage
import com.valnotro.utilities.showErrorAlertView
import java.util.Arrays

/**
 * Intent extra key for a message that replaces the page title; onCreate reads the same literal.
 */
const val EXTRA_FIRST_USE_CREATE_ACCOUNT_MESSAGE = "createAccountMessage"

class FirstUseCreateAccountActivity : AppCompatActivity(),
    FirebaseSignInWithCredentialListener,
    CreateAccountHelperListener,
    CollectEmailDialogListener,
    FirebaseCreateWithEmailListener {

    private val fbLoginResultHandler = FBLoginResultHandler()
    private var fbCallbackManager: CallbackManager? = null
    private val firebaseSignInWithCredentialHelper = FirebaseSignInWithCredentialHelper()
    /**
     * The helper uses this activity both as its Activity and as its listener.
     */
    private val createAccountHelper = CreateAccountHelper(this, this)
    private var mAuth: FirebaseAuth? = null
    /**
     * Page index from the intent, default 1. It positions the page indicator and selects the
     * app-flags screen string in setPageTitle.
     */
    private var pageNum: Int = 0
    /**
     * Email typed in the collect-email dialog; once set, it overrides the Firebase email in later
     * create requests.
     */
    private var emailOverride: String? = null
    lateinit var submitButton: MaterialButton
    lateinit var fbButton: MaterialButton
    lateinit var progress: ConstraintLayout
    lateinit var nameWrapper: TextInputLayout
    lateinit var nameText: EditText
    lateinit var emailWrapper: TextInputLayout
    lateinit var emailText: EditText
    lateinit var passwordWrapper: TextInputLayout
    lateinit var passwordText: EditText
    lateinit var extraMessageText: TextView
    lateinit var termsText: TextView
    val buttonClickListener = ButtonClickListener()
    /**
     * 1 for email sign-up, 2 for Facebook. It is set when each sign-in starts and read in
     * onTokenComplete to decide whether the typed name is sent.
     */
    private var signUpMethod: Int = 1
    private val firebaseCreateWithEmailHelper = FirebaseCreateWithEmailHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_create_account)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")

        val mAuth = FirebaseAuth.getInstance()
        this.mAuth = mAuth

        fbCallbackManager = CallbackManager.Factory.create()
        // Facebook login results reach fbLoginResultHandler only through this callback manager,
        // which onActivityResult feeds.
        LoginManager.getInstance().registerCallback(fbCallbackManager!!, fbLoginResultHandler)

        val indicator = findViewById<GetStartedPageIndicator>(R.id.page_indicator)
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)
        indicator.setPage(pageNum)

        // A non-null message here wins over any flag-driven title.
        val createAccountMessage = intent.getStringExtra("createAccountMessage")

        extraMessageText = findViewById(R.id.extra_message_text)

        submitButton = findViewById(R.id.next_button)
        submitButton.text = resources.getString(R.string.submit)
        submitButton.setOnClickListener(buttonClickListener)

        fbButton = findViewById(R.id.sign_up_with_facebook)
        fbButton.text = resources.getString(R.string.continue_with_facebook)
        fbButton.setOnClickListener(buttonClickListener)

        progress = findViewById(R.id.progress)
        nameWrapper = findViewById(R.id.name_wrapper)
        nameText = findViewById(R.id.name)
        emailWrapper = findViewById(R.id.email_wrapper)
        emailText = findViewById(R.id.email)
        passwordWrapper = findViewById(R.id.password_wrapper)
        passwordText = findViewById(R.id.password)

        termsText = findViewById(R.id.terms_text)
        termsText.setOnClickListener(buttonClickListener)

        setPageTitle(createAccountMessage)
    }

    /**
     * Detaches the Facebook callback and both Firebase helpers from this activity; this relies on
     * onCreate having set fbCallbackManager.
     */
    override fun onDestroy() {
        LoginManager.getInstance().unregisterCallback(fbCallbackManager!!)
        firebaseSignInWithCredentialHelper.removeListener(this)
        firebaseCreateWithEmailHelper.removeListener(this)
        super.onDestroy()
    }

    /**
     * First match wins. The message override comes first. Next is the app flags' screen title for
     * pageNum, personalized for the child and rendered as HTML, when the list has an entry at that
     * index and a child profile exists; e.g. pageNum 2 needs at least three screen strings. Then
     * comes the built-in milestones title personalized for the child, and finally the default
     * title.
     */
    private fun setPageTitle(messageOverride: String?) {
        if (messageOverride != null) {
            extraMessageText.text = messageOverride
        } else {
            // Falls back to the built-in title unless the app flags supply one for this page
            var def = true
            val appFlagsManager = createDefaultAppFlagsManager(this)
            val firebaseAuth = createDefaultGetStartedController(this)
            val flags = appFlagsManager.appFlags
            val firstUseFlags = flags?.firstUseFlags
            val childProfile = firebaseAuth.childProfileTmp

            val strings = firstUseFlags?.screenStrings
            if (strings != null && strings.size > pageNum) {
                val title = strings[pageNum].title
                if (title != null && childProfile != null) {
                    def = false
                    // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        extraMessageText.text = Html.fromHtml(
                            childProfile.getPersonalizedString(title),
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    } else {
                        extraMessageText.text =
                            Html.fromHtml(childProfile.getPersonalizedString(title))
                    }
                }
            }

            if (def) {
                if (childProfile != null) {
                    extraMessageText.text =
                        childProfile.getPersonalizedString(resources.getString(R.string.create_account_milestones_title))
                } else {
                    extraMessageText.text =
                        resources.getString(R.string.create_account_milestones_title_default)
                }
            }
        }
    }

    /**
     * Forwards Facebook SDK callbacks to the activity's private handlers.
     */
    inner class FBLoginResultHandler : FacebookCallback<LoginResult?> {
        override fun onSuccess(loginResult: LoginResult?) {
            onFBLoginSuccess(loginResult)
        }

        override fun onCancel() {
            onFBLoginCancel()
        }

        override fun onError(error: FacebookException?) {
            onFBLoginError(error)
        }

    }

    /**
     * One listener serves three views, told apart by reference.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == submitButton) {
                // Firebase sign-up starts only when all three fields are filled.
                if (validateForm()) {
                    startCreateAccountRequest()
                }
            } else if (v == fbButton) {
                if (!isNetworkAvailable(this@FirstUseCreateAccountActivity)) {
                    showOnScreenMessage("Can't connect to network - check your Settings")
                } else {
                    // Logging out first clears any stored Facebook login before asking again for
                    // public_profile and email.
                    LoginManager.getInstance().logOut()
                    LoginManager.getInstance().logInWithReadPermissions(
                        this@FirstUseCreateAccountActivity,
                        Arrays.asList("public_profile", "email")
                    )
                }
            } else if (v == termsText) {
                val flags = createDefaultAppFlagsManager(this@FirstUseCreateAccountActivity).appFlags
                // Opens the terms page from app flags when set, otherwise a built-in address.
                if (flags != null && flags.termsAndPrivacyURL != null) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(flags.termsAndPrivacyURL)
                    startActivity(i)
                } else {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://app.kidsplay.example/content/app/terms_and_privacy/")
                    startActivity(i)
                }
            }
        }

    }

    /**
     * Checks every field instead of stopping at the first, so all blank fields show their errors
     * at once; filled fields get their error cleared. Only emptiness is tested, not format.
     */
    private fun validateForm(): Boolean {
        var valid = true
        val name = nameText.text
        val email = emailText.text
        val password = passwordText.text

        if (name.isNullOrEmpty()) {
            nameWrapper.error = resources.getString(R.string.form_error_user_name_blank)
            nameWrapper.isErrorEnabled = true
            valid = false
        } else {
            nameWrapper.error = ""
            nameWrapper.isErrorEnabled = false
        }
        if (email.isNullOrEmpty()) {
            emailWrapper.error = resources.getString(R.string.form_error_email_blank)
            emailWrapper.isErrorEnabled = true
            valid = false
        } else {
            emailWrapper.error = ""
            emailWrapper.isErrorEnabled = false
        }
        if (password.isNullOrEmpty()) {
            passwordWrapper.error = resources.getString(R.string.form_error_password_blank)
            passwordWrapper.isErrorEnabled = true
            valid = false
        } else {
            passwordWrapper.error = ""
            passwordWrapper.isErrorEnabled = false
        }

        return valid
    }

    /**
     * The outcome of creating the Firebase user comes back through the
     * FirebaseCreateWithEmailListener methods below.
     */
    private fun startCreateAccountRequest() {
        progress.visibility = View.VISIBLE
        firebaseCreateWithEmailHelper.createAccountWithEmailAndPassword(this, emailText.text.toString(), passwordText.text.toString(), this)
        signUpMethod = 1
    }

    // FirebaseCreateWithEmailListener
    override fun onCreateWithEmailComplete() {
        // Next step after Firebase creation is the token fetch, which leads to onTokenComplete.
        createAccountHelper.getFirebaseToken()
    }

    override fun onCreateWithEmailFailed(exception: Exception?) {
        showOnScreenMessage(getFirebaseErrorMessage(exception))
    }

    override fun onCreateWithEmailCanceled() {
        showOnScreenMessage(
            "We're having trouble creating your account. Try again later."
        )
    }

    override fun onCreateWithEmailTimeout() {
        showOnScreenMessage(
            "We're having trouble creating your account at the moment. Try again later."
        )
    }

    /**
     * A null result is ignored. Otherwise the Facebook access token becomes a Firebase credential,
     * and the sign-in result arrives at the onSignInWithCredential callbacks.
     */
    private fun onFBLoginSuccess(loginResult: LoginResult?) {
        if (loginResult != null) {
            progress.visibility = View.VISIBLE
            val credential = FacebookAuthProvider.getCredential(loginResult.accessToken.token)
            firebaseSignInWithCredentialHelper.signInWithCredential(this, credential, this)
            signUpMethod = 2
        }
    }

    /**
     * Cancelling leaves the screen as it was; progress is shown only after a successful login.
     */
    private fun onFBLoginCancel() {
    }

    private fun onFBLoginError(error: FacebookException?) {
        showOnScreenMessage(error?.localizedMessage)
    }

    /**
     * Every error path ends here, so progress is hidden before the alert appears.
     */
    private fun showOnScreenMessage(message: String?) {
        progress.visibility = View.GONE
        showErrorAlertView(this, "Sign Up Failed", message)
    }

    override fun onSignInWithCredentialComplete() {
        createAccountHelper.getFirebaseToken()
    }

    override fun onSignInWithCredentialFailed(e: Exception?) {
        showOnScreenMessage(getFirebaseErrorMessage(e))
    }

    override fun onSignInWithCredentialCanceled() {
        showOnScreenMessage("We're having trouble logging you in at the moment. Try again later.")
    }

    override fun onSignInWithCredentialTimeout() {
        showOnScreenMessage("We're having trouble validating your account at the moment. Try again later.")
    }

    /**
     * Called by the collect-email dialog. The request is always sent as method 2, with no typed
     * name and with the typed email overriding the Firebase one.
     */
    override fun onEmailSubmitted(email: String) {
        val firebaseAuth = createDefaultGetStartedController(this)
        emailOverride = email
        createAccountHelper.makeCreateAccountRequest(2, emailOverride, null, firebaseAuth.acceptedInviteId, firebaseAuth.branchParams)
    }

    /**
     * Reached from CreateAccountHelper after it stored the token. When the Firebase user has no
     * email, the dialog asks for one and onEmailSubmitted continues; otherwise the create request
     * goes out now, carrying the typed name only for email sign-up.
     */
    override fun onTokenComplete(token: String?) {
        if (token != null) {
            val user = mAuth?.currentUser
            val email = user?.email
            if (email.isNullOrEmpty()) {
                val dialogFragment = CollectEmailDialogFragment.newInstance(this)
                val fragmentManager = supportFragmentManager
                dialogFragment.show(fragmentManager, "Email Dialog Fragment")
            } else {
                val firebaseAuth = createDefaultGetStartedController(this)

                var name: String? = null
                if (signUpMethod == 1) {
                    name = nameText.text.toString()
                }
                createAccountHelper.makeCreateAccountRequest(signUpMethod, emailOverride, name, firebaseAuth.acceptedInviteId, firebaseAuth.branchParams)
            }

        } else {
            showOnScreenMessage("Unexpected Error Retrieving Token.")
        }
    }

    override fun showError(errorMessage: String?) {
        showOnScreenMessage(errorMessage)
    }

    override fun onCreateAccountComplete() {
        completeCreateAccountActivityAndClearStack()
    }

    /**
     * The helper is cleaned up before the stack is cleared and the main tab opens.
     */
    private fun completeCreateAccountActivityAndClearStack() {
        createAccountHelper.cleanUp()
        completeFirstUseAndGoToMainTab(this)
    }

    // FB SDK Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
    }
}
