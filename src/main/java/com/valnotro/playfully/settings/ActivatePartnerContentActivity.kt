/*
 * Lets the user enter a partner code, checks it isn't blank, sends it as an activation request and
 * reports the outcome to the calling screen. The submit listener runs validateForm, then
 * sendActivateContentRequest, which stores the request so that didReturnResponse can match its
 * reply and onDestroy can cancel it. A good reply updates the stored profile and sets
 * contentActivated and successMessage. finishWithResult reads those two fields on every exit,
 * whether close, back or success.
 */
package com.valnotro.playfully.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLActivatePartnerContentRequest
import com.valnotro.fetchers.PFLActivatePartnerContentResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.utilities.showErrorAlertView
import java.util.TimeZone

/**
 * Result extras the caller reads: a Boolean for whether activation succeeded and an optional
 * message to show.
 */
const val EXTRA_CONTENT_ACTIVATED = "com.valnotro.playfully.CONTENT_ACTIVATED"
const val EXTRA_SUCCESS_MESSAGE = "com.valnotro.playfully.SUCCESS_MESSAGE"

class ActivatePartnerContentActivity : AppCompatActivity(), PFLAPIManagerCallback {

    lateinit var partnerCodeWrapper: TextInputLayout
    lateinit var partnerCodeText: EditText
    lateinit var progress: ConstraintLayout
    lateinit var submitButton: MaterialButton
    val buttonClickListener = ButtonClickListener()

    /**
     * The latest request sent; replies for any other request are ignored, and this one is
     * cancelled when the screen is destroyed.
     */
    var activatePartnerContentRequest: PFLActivatePartnerContentRequest? = null

    /**
     * Becomes true only after a successful reply that carries a profile with a user ID, so leaving
     * early reports false and a null message.
     */
    var contentActivated = false
    var successMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_partner_content)

        partnerCodeWrapper = findViewById(R.id.partner_code_wrapper)
        partnerCodeText = findViewById(R.id.partner_code)

        progress = findViewById(R.id.progress)

        submitButton = findViewById(R.id.submit_button)
        submitButton.text = getString(R.string.submit)
        submitButton.setOnClickListener(buttonClickListener)
    }

    fun onCloseTap(view: View) {
        finishWithResult()
    }

    /**
     * Only blank input is rejected; a non-blank code clears any earlier error so a stale message
     * does not linger.
     */
    private fun validateForm(): Boolean {
        var valid = true

        if (partnerCodeText.text.isNullOrEmpty()) {
            partnerCodeWrapper.error = resources.getString(R.string.form_error_promo_code_blank)
            partnerCodeWrapper.isErrorEnabled = true
            valid = false
        } else {
            partnerCodeWrapper.error = ""
            partnerCodeWrapper.isErrorEnabled = false
        }

        return valid
    }

    fun sendActivateContentRequest() {
        hideKeyboard(partnerCodeText)
        // Clears the field error and shows the progress overlay; didReturnResponse hides it again
        // on a matching reply.
        partnerCodeWrapper.error = ""
        partnerCodeWrapper.isErrorEnabled = false
        progress.visibility = View.VISIBLE
        
        val request = PFLActivatePartnerContentRequest()
        request.partnerCode = partnerCodeText.text.toString()
        // rawOffset is in milliseconds and ignores daylight saving, so UTC+5:30 gives 19800000 /
        // 1000 = 19800 seconds.
        request.tzOffset = (TimeZone.getDefault().rawOffset / 1000)

        activatePartnerContentRequest = request
        createDefaultAPIManager(this@ActivatePartnerContentActivity).fetch(request, this)
    }

    override fun onDestroy() {
        // The cancel is tagged with this class's simple name.
        val manager = createDefaultAPIManager(this@ActivatePartnerContentActivity)
        activatePartnerContentRequest?.let {
            manager.cancelFetch(it, this.javaClass.simpleName)
        }

        super.onDestroy()
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        if (forRequest == activatePartnerContentRequest) {
            progress.visibility = View.GONE

            // This default message is shown when the transport fails or when the payload succeeds
            // but has no user ID.
            var errorMessage = getString(R.string.partner_content_failed)

            if (response.success) {
                val payloadResponse: PFLActivatePartnerContentResponse = response.responseObj as PFLActivatePartnerContentResponse
                // success is compared with true because it is nullable, so a null value takes the
                // else branch and shows the payload's error message.
                if (payloadResponse.success == true) {
                    if (payloadResponse.userProfile?.userID != null) {
                        createDefaultProfileManager(this).updateUserProfile(payloadResponse.userProfile)
                        successMessage = payloadResponse.successMessage
                        contentActivated = true
                    }
                } else {
                    errorMessage = payloadResponse.errorMessage
                }
            }

            // On failure the screen stays open so the user can correct the code and submit again.
            if (!contentActivated) {
                showErrorAlertView(this@ActivatePartnerContentActivity, getString(R.string.partner_content_failed_title), errorMessage)
            } else {
                finishWithResult()
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        hideKeyboard(partnerCodeText)
        val intent = Intent()
        intent.putExtra(EXTRA_CONTENT_ACTIVATED, contentActivated)
        intent.putExtra(EXTRA_SUCCESS_MESSAGE, successMessage)
        // RESULT_OK is set on every exit, so the caller must check EXTRA_CONTENT_ACTIVATED to
        // learn whether activation happened.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Dispatches on the clicked view and acts only for the submit button; a request is sent only
     * when validation passes.
     */
    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(sender: View?) {
            when (sender) {
                submitButton -> {
                    if (validateForm()) {
                        sendActivateContentRequest()
                    }
                }
            }
        }
    }
}
