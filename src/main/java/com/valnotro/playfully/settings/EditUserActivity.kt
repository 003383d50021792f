/*
 * Lets the signed-in user change their display name. onCreate fills the field from the stored
 * profile. A tap on submit checks that the field is not empty, then builds an update request and
 * sends it through the API manager with this activity as the callback. The request is kept in a
 * field so that didReturnResponse can ignore answers to other requests. A matching successful
 * answer replaces the stored profile and closes the screen; any other outcome shows an error alert
 * and leaves the form open.
 */
package com.valnotro.playfully.settings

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
import com.valnotro.fetchers.PFLUpdateUserProfileRequest
import com.valnotro.fetchers.PFLUpdateUserProfileResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.UserProfile
import com.valnotro.viewmodels.assignFirstAndLastName
import com.valnotro.viewmodels.getFullName
import java.util.TimeZone

class EditUserActivity : AppCompatActivity(), PFLAPIManagerCallback
{
    lateinit var nameWrapper: TextInputLayout
    lateinit var nameText: EditText
    lateinit var submitButton: MaterialButton
    lateinit var progress: ConstraintLayout

    private var updateProfileRequest: PFLUpdateUserProfileRequest? = null

    val buttonClickListener = ButtonClickListener()

    inner class ButtonClickListener : View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            if (v == submitButton)
            {
                if (validateForm())
                {
                    sendUpdateProfileRequest()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_user)

        nameWrapper = findViewById(R.id.name_wrapper)
        nameText = findViewById(R.id.name)
        progress = findViewById(R.id.progress)
        submitButton = findViewById(R.id.submit_button)
        submitButton.text = getString(R.string.submit)
        submitButton.setOnClickListener(buttonClickListener)

        val userProfileManager = createDefaultProfileManager(this)

        val userProfile = userProfileManager.userProfile

        val name = getFullName(userProfile)

        // The field starts with the stored full name, so an untouched submit resends the current
        // name.
        nameText.append(name)
    }

    // Closes without sending anything; the view parameter is ignored.
    fun onCloseTap(@Suppress("UNUSED_PARAMETER") view : View)
    {
        finish()
    }

    private fun validateForm(): Boolean
    {
        val name = nameText.text

        // Only emptiness is checked, so a name made only of spaces passes this check.
        if (name.isNullOrEmpty())
        {
            nameWrapper.error = resources.getString(R.string.form_error_user_name_blank)
            nameWrapper.isErrorEnabled = true
            return false
        }
        else
        {
            nameWrapper.error = ""
            nameWrapper.isErrorEnabled = false

            return true
        }
    }

    fun sendUpdateProfileRequest()
    {
        val userProfileManager = createDefaultProfileManager(this)

        val userProfile = userProfileManager.userProfile

        // Without a stored profile nothing is sent, and the error appears under the name field
        // instead.
        if (userProfile != null)
        {
            nameWrapper.error = ""
            nameWrapper.isErrorEnabled = false

            // Progress stays visible until didReturnResponse gets the matching answer.
            progress.visibility = View.VISIBLE

            // The new profile is only scratch space: after assignFirstAndLastName, just its first
            // and last names are copied into the request.
            val newUserProfile = UserProfile()

            assignFirstAndLastName(newUserProfile, nameText.text.toString())

            updateProfileRequest = PFLUpdateUserProfileRequest().apply {
                firstName = newUserProfile.firstName
                lastName = newUserProfile.lastName
                // rawOffset is in milliseconds and leaves out daylight saving; dividing by 1000
                // gives seconds, so UTC-5 gives -18000000 / 1000 = -18000.
                tzOffset = TimeZone.getDefault().rawOffset/1000
            }

            val apiManager = createDefaultAPIManager(this)
            // The request is stored before fetch so the callback can match its answer against it.
            apiManager.fetch(updateProfileRequest!!, this)
        }
        else
        {
            nameWrapper.error = getString(R.string.error_updating_profile)
            nameWrapper.isErrorEnabled = true
        }
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse,
                                   forRequest: PFLAPIRequest)
    {
        // Answers for any other request are ignored and leave the progress view as it is.
        if (forRequest == updateProfileRequest)
        {
            progress.visibility = View.GONE

            var success = false
            if (response.success)
            {
                val updateProfileResponse = response.responseObj as PFLUpdateUserProfileResponse
                // A successful response still counts as a failure unless it carries a profile with
                // a userID, and only such a profile is stored.
                if (updateProfileResponse.userProfile?.userID != null)
                {
                    val userProfileManager = createDefaultProfileManager(this)

                    userProfileManager.updateUserProfile(updateProfileResponse.userProfile!!)
                    success = true
                }
            }

            if (!success)
            {
                showErrorAlertView(this,
                                   getString(R.string.update_failed),
                                   getString(R.string.error_updating_profile))
            }
            else
            {
                finish()
            }
        }
    }
}
