/*
 * Screen where the user enters a promo code and submits it to the server. A submit tap checks that
 * the field is not blank, shows the progress overlay and sends one request, with this activity as
 * the callback. The matching response hides the overlay. If the response carries a user profile
 * with a user ID, the profile is stored and the screen closes. Otherwise an error alert is shown
 * and the user can try again. Closing, back and success all end with RESULT_OK and a Boolean extra
 * telling the caller whether a code was applied.
 */
package com.valnotro.playfully.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLUsePromoCodeRequest
import com.valnotro.fetchers.PFLUsePromoCodeResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.utilities.showErrorAlertView
import java.util.TimeZone

class UsePromoCodeActivity : AppCompatActivity(), PFLAPIManagerCallback {

    lateinit var progress: ConstraintLayout
    lateinit var promoCodeText: EditText
    lateinit var promoCodeWrapper: TextInputLayout
    lateinit var submitButton: MaterialButton
    val buttonClickListener: ButtonClickListener = ButtonClickListener()

    /**
     * Holds the latest request sent, so its response can be recognised and a pending fetch can be
     * cancelled in onDestroy.
     */
    var usePromoCodeRequest: PFLUsePromoCodeRequest? = null
    /**
     * Becomes true only when a response carries a profile with a user ID, and nothing here resets
     * it to false.
     */
    var successfulCode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_promo_code)

        promoCodeWrapper = findViewById(R.id.promo_code_wrapper);
        promoCodeText = findViewById(R.id.promo_code);
        progress = findViewById(R.id.progress)

        submitButton = findViewById(R.id.submit_button)
        submitButton.setText(getString(R.string.submit))
        submitButton.setOnClickListener(buttonClickListener)
    }

    override fun onDestroy() {
        val apiManager = createDefaultAPIManager(this)
        // Nothing is cancelled if no request was ever sent; the cancel is tagged with this class's
        // simple name.
        usePromoCodeRequest?.let {
            apiManager.cancelFetch(it, javaClass.simpleName)
        }

        super.onDestroy()
    }

    /**
     * Closing returns RESULT_OK as well; the extra, not the result code, tells the caller whether
     * a code was applied.
     */
    fun onCloseTap(view: View) {
        finishWithResult()
    }

    /**
     * The only rule is a non-empty field. A failure shows the message under the field and returns
     * false; a pass clears any earlier error.
     */
    private fun validateForm(): Boolean {
        var returnVal = false
        var errorMessage: String? = null

        if (promoCodeText.text.isNullOrEmpty()) {
            errorMessage = resources.getString(R.string.form_error_promo_code_blank)
        }

        if (errorMessage == null) {
            promoCodeWrapper.error = ""
            promoCodeWrapper.isErrorEnabled = false
            returnVal = true
        } else {
            promoCodeWrapper.error = errorMessage
            promoCodeWrapper.isErrorEnabled = true
        }

        return returnVal
    }

    fun sendUsePromoCodeRequest() {
        //clear out any errors
        promoCodeWrapper.error = ""
        promoCodeWrapper.isErrorEnabled = false

        progress.visibility = View.VISIBLE

        val request = PFLUsePromoCodeRequest()
        request.promoCode = promoCodeText.text.toString()

        val tz = TimeZone.getDefault()
        // rawOffset is in milliseconds and excludes daylight saving, so dividing by 1000 gives
        // seconds. For example, UTC-5 gives -18000000 / 1000 = -18000.
        request.tzOffset = tz.rawOffset / 1000

        usePromoCodeRequest = request

        val apiManager = createDefaultAPIManager(this)
        // The result comes back through didReturnResponse.
        apiManager.fetch(request, this)
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Responses for any other request are ignored.
        if (forRequest == usePromoCodeRequest) {

            progress.visibility = View.GONE
            // This default message is shown if the fetch fails, or if the server reports success
            // but the profile has no user ID.
            var errorMessage = getString(R.string.promo_code_failed);
            if (response.success) {
                val apiResponse: PFLUsePromoCodeResponse? = response.responseObj as PFLUsePromoCodeResponse
                if (apiResponse?.success == true) {
                    if (apiResponse.userProfile?.userID != null) {
                        // set profile
                        createDefaultProfileManager(this).updateUserProfile(apiResponse.userProfile)
                        successfulCode = true
                    }
                } else {
                    // not null
                    errorMessage = apiResponse!!.errorMessage
                }

            }

            if (!successfulCode) {
                showErrorAlertView(
                    this,
                    getString(R.string.promo_code_failed_title),
                    errorMessage,
                )
            } else {
                finishWithResult()
            }
        }
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * Every exit from the screen passes through here, so the caller always gets the flag.
     */
    private fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_PROMO_APPLIED, successfulCode)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // The listener is attached only to the submit button, but it still checks which view
            // was tapped.
            if (v == submitButton) {
                if (validateForm()) {
                    sendUsePromoCodeRequest()
                }
            }
        }
    }
}
