/*
 * Collects a name, email and password, rejects blank fields, then creates the account in
 * asynchronous stages. A submit tap validates the form, shows the progress overlay and asks
 * FirebaseCreateWithEmailHelper to create the email account. On success the activity asks
 * CreateAccountHelper for a Firebase token, and onTokenComplete sends the account request with the
 * entered name and values from the get-started controller. Failures hide the overlay and show an
 * alert, while final success hides it and hands off to completeFirstUseAndGoToMainTab. Both
 * helpers report back to this activity, so onDestroy detaches and cleans them up.
 */
package com.valnotro.playfully.registration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.getFirebaseErrorMessage
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.utilities.FirebaseCreateWithEmailHelper
import com.valnotro.utilities.FirebaseCreateWithEmailListener

class SignUpWithEmailActivity: AppCompatActivity(), FirebaseCreateWithEmailListener, CreateAccountHelperListener {

    /**
     * One listener instance serves both the submit button and the terms text; onClick tells them
     * apart by the clicked view.
     */
    val buttonClickListener = ButtonClickListener()
    private val firebaseCreateWithEmailHelper = FirebaseCreateWithEmailHelper()
    /**
     * Built during field initialization, before onCreate runs, with this activity passed as both
     * arguments.
     */
    private val createAccountHelper = CreateAccountHelper(this, this)

    lateinit var nameWrapper: TextInputLayout
    lateinit var nameText: EditText
    lateinit var emailWrapper: TextInputLayout
    lateinit var emailText: EditText
    lateinit var passwordWrapper: TextInputLayout
    lateinit var passwordText: EditText
    lateinit var termsText: TextView

    lateinit var progress: ConstraintLayout
    lateinit var submitButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_with_email)

        val indicator: GetStartedPageIndicator = findViewById(R.id.page_indicator)
        // A missing extra reads as 0. For example, 3 shows page 3 on the indicator, while 0 or a
        // negative value hides the indicator entirely.
        val pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 0)
        if (pageNum > 0) {
            indicator.setPage(pageNum)
        }
        else {
            indicator.visibility = View.GONE
        }

        nameWrapper = findViewById(R.id.name_wrapper)
        nameText = findViewById(R.id.name)
        emailWrapper = findViewById(R.id.email_wrapper)
        emailText = findViewById(R.id.email)
        passwordWrapper = findViewById(R.id.password_wrapper)
        passwordText = findViewById(R.id.password)

        termsText = findViewById(R.id.terms_text)
        termsText.setOnClickListener(buttonClickListener)


        progress = findViewById(R.id.progress)

        submitButton = findViewById(R.id.submit_button)
        // The label comes from the string resource here, replacing whatever text the layout
        // supplies.
        submitButton.text = getResources().getString(R.string.submit)
        submitButton.setOnClickListener(buttonClickListener)
    }

    override fun onDestroy() {
        // The listener is removed and the account helper is cleaned up before the superclass
        // teardown, so the helpers stop reporting to this activity.
        firebaseCreateWithEmailHelper.removeListener(this)
        createAccountHelper.cleanUp()
        super.onDestroy()
    }

    /**
     * Closes the screen without starting any request; the View parameter only gives the method a
     * click-handler signature.
     */
    public fun onCloseTap(view: View) {
        finish()
    }

    inner class ButtonClickListener: View.OnClickListener {
        public override fun onClick(v: View?) {
            // Any view other than these two fields does nothing.
            if (v == submitButton) {
                // No request is sent while any field is blank, and the progress overlay stays
                // hidden.
                if (validateForm()) {
                    startCreateAccountRequest()
                }
            }
            else if (v == termsText) {
                // Flags are read on every tap; if the flags or their terms URL are null, the fixed
                // fallback address below is opened instead.
                val appFlags = createDefaultAppFlagsManager(this@SignUpWithEmailActivity).appFlags
                if (appFlags != null && appFlags.termsAndPrivacyURL != null) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(appFlags.termsAndPrivacyURL))
                    startActivity(browserIntent)
                }
                else {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.kidsapp.example/content/app/terms_and_privacy/"))
                    startActivity(browserIntent)
                }

            }
        }
    }

    /**
     * All three checks run without stopping at the first failure, so every blank field shows its
     * error at once and filled fields clear earlier errors. Example: name filled, email and
     * password empty, leads to the name error being cleared, two errors shown and false returned.
     * Only emptiness is tested, so whitespace-only input passes.
     */
    private fun validateForm(): Boolean {
        var result = true
        val userName = nameText.text
        val userEmail = emailText.text
        val password = passwordText.text
        if (userName.isNullOrEmpty()) {
            nameWrapper.setError(resources.getString(R.string.form_error_user_name_blank))
            nameWrapper.setErrorEnabled(true)
            result = false
        }
        else {
            nameWrapper.setError("")
            nameWrapper.setErrorEnabled(false)
        }

        if (userEmail.isNullOrEmpty()) {
            emailWrapper.setError(resources.getString(R.string.form_error_email_blank))
            emailWrapper.setErrorEnabled(true)
            result = false
        }
        else {
            emailWrapper.setError("")
            emailWrapper.setErrorEnabled(false)
        }

        if (password.isNullOrEmpty()) {
            passwordWrapper.setError(resources.getString(R.string.form_error_password_blank))
            passwordWrapper.setErrorEnabled(true)
            result = false
        }
        else {
            passwordWrapper.setError("")
            passwordWrapper.setErrorEnabled(false)
        }

        return result
    }

    private fun startCreateAccountRequest() {
        // start create account process

        progress.visibility = View.VISIBLE

        // Only email and password go to this first stage; the name is read later, in
        // onTokenComplete.
        firebaseCreateWithEmailHelper.createAccountWithEmailAndPassword(this, emailText.text.toString(),
                passwordText.text.toString(), this)
    }

    public override fun onCreateWithEmailComplete() {
        // Second stage: fetching the token, after which onTokenComplete continues the flow.
        createAccountHelper?.getFirebaseToken()
    }

    public override fun onCreateWithEmailFailed(exception: Exception?) {
        // The helper's exception is turned into display text, and the overlay is hidden through
        // showOnScreenMessage.
        showOnScreenMessage(getFirebaseErrorMessage(exception))
    }

    public override fun onCreateWithEmailCanceled() {
        showOnScreenMessage("We're having trouble creating your account. Try again later.")
    }

    public override fun onCreateWithEmailTimeout() {
        showOnScreenMessage("We're having trouble creating your account at the moment. Try again later.")
    }

    private fun showOnScreenMessage(message: String?) {
        // Each failure path goes through here, so the overlay never stays visible behind the
        // alert.
        progress.visibility = View.GONE

        showErrorAlertView(this, "Create Account Failed", message)
    }


    //////////////////////////////////////////////////////////////////////////////
    // CreateAccountHelperListener

    override fun onTokenComplete(token: String?) {
        // Supplies the accepted invite id and branch parameters that accompany the account
        // request.
        val getStartedController = createDefaultGetStartedController(this)

        // token successfully fetched from Firebase; 1 is the email sign-up method
        createAccountHelper?.makeCreateAccountRequest(1,
                null, nameText.text.toString(),
                getStartedController.acceptedInviteId, getStartedController.branchParams)
    }


    //////////////////////////////////////////////////////////////////////////////
    // CreateAccountHelperListener


    override fun showError(errorMessage: String?) {
        // Errors from the account helper use the same alert and overlay handling as the
        // email-creation failures.
        showOnScreenMessage(errorMessage)
    }

    override fun onCreateAccountComplete() {
        progress.visibility = View.GONE
        completeCreateAccountActivityAndClearStack()
    }

    private fun completeCreateAccountActivityAndClearStack() {
        // The helper is cleaned up here and again in onDestroy when the activity is later
        // destroyed.
        createAccountHelper?.cleanUp()
        completeFirstUseAndGoToMainTab(this)
    }

}
