/*
 * Offers three ways to start an account: email sign-up, Facebook sign-up, or going to login for an
 * existing account, and passes the onboarding page number on to the next screen. The Facebook path
 * is a chain of callbacks. A button tap starts the LoginManager login, and its result comes back
 * through onActivityResult to FBLoginResultHandler. onFBLoginSuccess then builds a Firebase
 * credential for the sign-in helper, onSignInWithCredentialComplete asks createAccountHelper for a
 * token, and onTokenComplete either asks for an email or sends the create-account request. Every
 * failure goes through showOnScreenMessage, which hides the progress overlay and shows an alert.
 */
package com.valnotro.playfully.registration

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.fetchers.isNetworkAvailable
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.CustomTypefaceSpan
import com.valnotro.utilities.FirebaseSignInWithCredentialHelper
import com.valnotro.utilities.FirebaseSignInWithCredentialListener
import com.valnotro.utilities.getFirebaseErrorMessage
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.FirstUseScreenStrings
import java.util.Arrays

/**
 * Intent extra key for a caller-supplied title; when present, setPageTitle shows it in place of
 * any personalized or default title.
 */
const val EXTRA_CREATE_ACCOUNT_MESSAGE = "createAccountMessage"

/**
 * The activity is its own listener for the credential helper, the create-account helper and the
 * email dialog, so their results arrive as the override methods below.
 */
class CreateAccountActivity : AppCompatActivity(),
        FirebaseSignInWithCredentialListener,
        CreateAccountHelperListener,
        CollectEmailDialogListener {

    lateinit var extraMessageText: TextView
    lateinit var progress: ConstraintLayout
    /**
     * Read from the intent in onCreate (default 1). It is forwarded to the login and email screens
     * and used as the index into the configured screen strings.
     */
    private var pageNum: Int = 0
    lateinit var emailButton: MaterialButton
    lateinit var fbButton: MaterialButton
    lateinit var alreadyHaveAccountButton: MaterialButton
    private var mAuth: FirebaseAuth? = null
    private var fbCallbackManager: CallbackManager? = null
    private val fbLoginResultHandler = FBLoginResultHandler()
    private val firebaseSignInWithCredentialHelper = FirebaseSignInWithCredentialHelper()
    /**
     * Built during field initialization with this activity in both arguments, before onCreate
     * runs.
     */
    private val createAccountHelper = CreateAccountHelper(this, this)

    private val buttonClickListener = ButtonClickListener()

    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            when (v) {
                // `when` compares the clicked view with the lateinit buttons; the listener is only
                // attached after those fields are set in onCreate, so they are initialized by the
                // time onClick runs.
                alreadyHaveAccountButton -> {
                    val intent = Intent(this@CreateAccountActivity, LoginActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.PAGE_NUM", pageNum)
                    startActivity(intent)
                }
                emailButton -> {
                    val intent = Intent(this@CreateAccountActivity, SignUpWithEmailActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.PAGE_NUM", pageNum)
                    startActivity(intent)
                }
                fbButton -> {
                    // Checked before contacting Facebook; showOnScreenMessage also hides the
                    // progress overlay.
                    if (!isNetworkAvailable(this@CreateAccountActivity)) {
                        showOnScreenMessage("Can't connect to network - check your Settings")
                        return
                    }

                    // Clears any current Facebook session so the read-permission login below
                    // starts signed out.
                    LoginManager.getInstance().logOut()
                    LoginManager.getInstance().logInWithReadPermissions(this@CreateAccountActivity, Arrays.asList("public_profile", "email"))

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)

        mAuth = FirebaseAuth.getInstance()

        // The callback manager must exist before registering the handler; onActivityResult
        // forwards to it, and that is the only route by which the login result reaches
        // fbLoginResultHandler.
        fbCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(fbCallbackManager!!, fbLoginResultHandler)

        val pageIndicator = findViewById<GetStartedPageIndicator>(R.id.page_indicator)
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)
        pageIndicator.setPage(pageNum)

        val persMessage = intent.getStringExtra(EXTRA_CREATE_ACCOUNT_MESSAGE)

        extraMessageText = findViewById(R.id.extra_message_text)
        emailButton = findViewById(R.id.sign_up_with_email)
        emailButton.setOnClickListener(buttonClickListener)
        fbButton = findViewById(R.id.sign_up_with_facebook)
        fbButton.text = resources.getString(R.string.sign_up_with_facebook)
        fbButton.setOnClickListener(buttonClickListener)
        progress = findViewById(R.id.progress)
        alreadyHaveAccountButton = findViewById(R.id.already_have_account)
        // Apply the fonts named by "font" annotations in the string resource
        val fauxStyledString = getText(R.string.login_prompt_first_use) as SpannedString
        val styledString = SpannableStringBuilder(fauxStyledString)
        // Inclusive range from 0 to the full length, so for a 20-character string getSpans covers
        // positions 0 through 20 and picks up every annotation.
        val indexRange = 0..(fauxStyledString.length)
        val spans: Array<out Annotation> = fauxStyledString.getSpans(indexRange.first, indexRange.last, Annotation::class.java)
        for (singleSpan in spans) {
            if (singleSpan.key == "font") {
                val fontName = singleSpan.value
                // Resolves the annotation's value as the name of a font resource in this app's
                // package.
                val customFont = ResourcesCompat.getFont(this, resources.getIdentifier(fontName, "font", this.packageName))
                // Start and end are read from the builder, which copied the original annotations,
                // so the typeface covers exactly the annotated text.
                styledString.setSpan(CustomTypefaceSpan(customFont), styledString.getSpanStart(singleSpan), styledString.getSpanEnd(singleSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        alreadyHaveAccountButton.text = styledString
        alreadyHaveAccountButton.setOnClickListener(buttonClickListener)

        setPageTitle(persMessage)
    }

    /**
     * Detaches the activity from the Facebook login manager and from both helpers before
     * destruction.
     */
    override fun onDestroy() {
        LoginManager.getInstance().unregisterCallback(fbCallbackManager!!)
        firebaseSignInWithCredentialHelper.removeListener(this)
        createAccountHelper.cleanUp()
        super.onDestroy()
    }

    /**
     * Picks the title by precedence: explicit override, then the configured title for this page
     * personalized for the child, then the personalized default, then the plain default.
     */
    private fun setPageTitle(messageOverride: String?) {
        if (messageOverride != null) {
            extraMessageText.text = messageOverride
        } else {
            val appFlags = createDefaultAppFlagsManager(this).appFlags
            val getStartedController = createDefaultGetStartedController(this)
            val child = getStartedController.childProfileTmp
            val screenStrings: ArrayList<FirstUseScreenStrings>? = appFlags?.firstUseFlags?.screenStrings
            var displayDefaultMessage = true
            // The size check guards the index: pageNum 1 needs at least two entries, otherwise the
            // default message is used.
            if (screenStrings != null && appFlags!!.firstUseFlags!!.screenStrings!!.size > pageNum) {
                val strings: FirstUseScreenStrings = appFlags.firstUseFlags!!.screenStrings!![pageNum]
                val text = strings.title
                if (text != null && child != null) {
                    displayDefaultMessage = false
                    // The flag-taking fromHtml overload needs API 24; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        extraMessageText.text = Html.fromHtml(child.getPersonalizedString(text), Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        extraMessageText.text = Html.fromHtml(child.getPersonalizedString(text))
                    }
                }
            }
            // Reached when there are no screen strings, the page index is out of range, the title
            // is null, or there is no child profile.
            if (displayDefaultMessage) {
                if (child != null) {
                    extraMessageText.text = child.getPersonalizedString(resources.getString(R.string.create_account_milestones_title))
                } else {
                    extraMessageText.text = resources.getString(R.string.create_account_milestones_title_default)
                }
            }
        }
    }

    fun onCloseTap(view: View) {
        finish()
    }

    inner class FBLoginResultHandler: FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult?) {
            this@CreateAccountActivity.onFBLoginSuccess(loginResult)
        }

        override fun onCancel() {
            this@CreateAccountActivity.onFBLoginCancel()
        }

        override fun onError(error: FacebookException?) {
            this@CreateAccountActivity.onFBLoginError(error)
        }
    }

    private fun onFBLoginCancel() {

    }

    /**
     * A null result is ignored. Otherwise the progress overlay stays visible until a failure path
     * hides it through showOnScreenMessage.
     */
    private fun onFBLoginSuccess(loginResult: LoginResult?) {
        if (loginResult != null) {
            progress.visibility = View.VISIBLE
            val accessToken = loginResult.accessToken
            // Converts the Facebook access token into a Firebase credential; the helper reports
            // back through the onSignInWithCredential callbacks below.
            val credential = FacebookAuthProvider.getCredential(accessToken.token)
            firebaseSignInWithCredentialHelper.signInWithCredential(this, credential, this)
        }
    }

    private fun onFBLoginError(error: FacebookException?) {
        showOnScreenMessage(error?.localizedMessage)
    }

    private fun showOnScreenMessage(message: String?) {
        progress.visibility = View.GONE
        showErrorAlertView(this, "Sign Up Failed", message)
    }

    /**
     * Firebase sign-in has succeeded; the next step is the token fetch, answered in
     * onTokenComplete.
     */
    override fun onSignInWithCredentialComplete() {

        createAccountHelper.getFirebaseToken()
    }

    override fun onSignInWithCredentialFailed(exception: Exception?) {
        showOnScreenMessage(getFirebaseErrorMessage(exception))
    }

    override fun onSignInWithCredentialCanceled() {
        showOnScreenMessage("We're having trouble logging you in at the moment. Try again later.")
    }

    override fun onSignInWithCredentialTimeout() {
        showOnScreenMessage("We're having trouble validating your account at the moment. Try again later.")
    }

    /**
     * Called from the email dialog; the email is stored before the request so emailOverride holds
     * it for the call.
     */
    override fun onEmailSubmitted(email: String) {
        val getStartedController = createDefaultGetStartedController(this)
        this.emailOverride = email
        createAccountHelper.makeCreateAccountRequest(2, emailOverride, null, getStartedController.acceptedInviteId, getStartedController.branchParams)
    }

    /**
     * A null token ends the flow with an error. If the signed-in Firebase user has no email, the
     * dialog is shown and its result continues in onEmailSubmitted instead of sending the request
     * here.
     */
    override fun onTokenComplete(token: String?) {
        if (token != null) {
            val user = mAuth?.currentUser
            val emailString = user?.email
            if (emailString.isNullOrEmpty()) {
                CollectEmailDialogFragment.newInstance(this).show(supportFragmentManager, "Email Dialog Fragment")
                return
            }

            val getStartedController = createDefaultGetStartedController(this)
            createAccountHelper.makeCreateAccountRequest(2, this.emailOverride, null, getStartedController.acceptedInviteId, getStartedController.branchParams)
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
     * Cleans up the helper before leaving; onDestroy calls cleanUp again later, so on this path it
     * runs twice.
     */
    private fun completeCreateAccountActivityAndClearStack() {
        createAccountHelper.cleanUp()
        completeFirstUseAndGoToMainTab(this)
    }

    /**
     * Forwards every result to the Facebook callback manager so a finished login reaches
     * fbLoginResultHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fbCallbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Set only in onEmailSubmitted and null until then; both create-account calls pass it.
     */
    private var emailOverride: String? = null
}
