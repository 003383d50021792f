/*
 * Lets the user add a new child, or edit or delete an existing one, with the mode read from the
 * launching intent in onCreate. In edit mode the matching child is found in the profile manager
 * and handed to AddChildForm, which calls back through onValidFormSubmitted and onDeleteTapped.
 * Edits and deletions go through the API manager and return in didReturnResponse, which tells them
 * apart by equality with the stored update request or by the delete request's type. Additions go
 * through CreateAccountHelper and end in onCreateAccountComplete or showError. A successful delete
 * finishes with RESULT_OK and EXTRA_DELETED_CHILD set to true.
 */
package com.valnotro.playfully.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLDeleteChildRequest
import com.valnotro.fetchers.PFLDeleteChildResponse
import com.valnotro.fetchers.PFLUpdateChildProfileRequest
import com.valnotro.fetchers.PFLUpdateChildProfileResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.playfully.registration.CreateAccountHelper
import com.valnotro.playfully.registration.CreateAccountHelperListener
import com.valnotro.playfully.views.AddChildForm
import com.valnotro.playfully.views.AddChildFormListener
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.ChildProfile
import java.util.TimeZone

/**
 * Boolean result extra, put on the result intent only after a successful deletion.
 */
const val EXTRA_DELETED_CHILD = "com.valnotro.playfully.DELETED_CHILD"
/**
 * Edit mode is used only when EXTRA_EDIT_MODE is true and this child id extra is present.
 */
const val EXTRA_EDIT_CHILD_ID = "com.valnotro.playfully.EDIT_CHILD_ID"
const val EXTRA_EDIT_MODE = "com.valnotro.playfully.EDIT_MODE"

class AddOrEditChildActivity : AppCompatActivity(), AddChildFormListener, CreateAccountHelperListener, PFLAPIManagerCallback {
    /**
     * Built with this activity as both context and listener; cleaned up in onDestroy and again in
     * onCreateAccountComplete.
     */
    private var createAccountHelper = CreateAccountHelper(this, this)
    private var childProfileTemp : ChildProfile? = null
    /**
     * Kept so didReturnResponse can match the update response by equality and onDestroy can cancel
     * it; reset to null once its response is handled.
     */
    private var updateChildRequest: PFLUpdateChildProfileRequest? = null
    private var childDeleted = false
    var editMode = false
    var editModeChildId: String? = null
        set(value) {
            field = value
        }

    // Design elements
    lateinit var addChildForm: AddChildForm
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var progress : ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_child)

        editMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false)
        editModeChildId = intent.getStringExtra(EXTRA_EDIT_CHILD_ID)

        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        addChildForm = findViewById(R.id.add_child_form)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        var profile : ChildProfile? = null
        var hasSiblings = false
        // Linear search by child id; if nothing matches, profile stays null, the title is left
        // unchanged and the form gets a null profile.
        if(editMode && editModeChildId != null) {
            val profileManager = createDefaultProfileManager(this)
            profileManager.childProfiles?.let { profiles ->
                for (child in profiles) {
                    if(child.childId == editModeChildId) {
                        profile = child
                        break
                    }
                }
                // True only with two or more children, for example 2 children gives true and 1
                // gives false; the result goes to the form.
                hasSiblings = profileManager.childProfiles!!.size > 1
            }

            profile?.let { prof ->
                title.text = getString(R.string.edit_child, prof.firstName)
                subtitle.visibility = View.GONE
            }
        }

        addChildForm.setupAddChildForm(supportFragmentManager, imm, this, editMode, profile, hasSiblings)

        progress = findViewById(R.id.progress)
        progress.visibility = View.GONE
    }

    override fun onDestroy() {
        createAccountHelper.cleanUp()

        // Cancels only a pending update request, using this activity's simple class name.
        val apiManager = createDefaultAPIManager(this)
        updateChildRequest?.let {
            apiManager.cancelFetch(it, javaClass.simpleName)
        }

        super.onDestroy()
    }

    // region AddChildFormListener

    override fun onValidFormSubmitted(childProfileTmp: ChildProfile) {
        // The spinner stays up until a callback hides it: didReturnResponse for edits,
        // onCreateAccountComplete or showError for additions.
        progress.visibility = View.VISIBLE
        childProfileTemp = childProfileTmp

        if(editMode && editModeChildId != null) {
            childProfileTemp?.let { childProfile ->
                val request = PFLUpdateChildProfileRequest()
                    .apply {
                        childID = editModeChildId
                        childFirstName = childProfile.firstName
                        childLastName = childProfile.lastName
                        gender = childProfile.gender
                        birthdate = childProfile.birthdate
                        originalDueDate = childProfile.originalDueDate
                        // rawOffset is in milliseconds and ignores daylight saving, so UTC+2 gives
                        // 7200000 / 1000 = 7200 seconds.
                        tzOffset = TimeZone.getDefault().rawOffset / 1000
                        // Inside apply, this is the request, so the tag is the request class's
                        // simple name.
                        tag = this.javaClass.simpleName
                    }

                updateChildRequest = request
                createDefaultAPIManager(this).fetch(request, this)
            }
                ?: run {
                    showErrorAlertView(this, "Edit Child Failed", getString(R.string.error_updating_child))
                }
        }
        else {
            val profileManager = createDefaultProfileManager(this)
            val userProfile = profileManager.userProfile
            // Add mode: the new child and the current user profile go to the helper, which answers
            // through the CreateAccountHelperListener methods below.
            createAccountHelper.makeCreateAccountRequestWithProfiles(childProfileTemp, userProfile, 3, null, null)
        }
    }

    override fun onDeleteTapped(childProfileTmp: ChildProfile) {
        if(editMode && editModeChildId != null) {
            // Deletion needs confirmation; Cancel only dismisses the dialog, and outside edit mode
            // a tap does nothing.
            showAlertViewWithListeners(this, getString(R.string.delete_child), getString(R.string.confirm_delete_child_message, childProfileTmp.firstName), getString(R.string.delete), DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                makeDeleteChildRequest(childProfileTmp)
            }, getString(R.string.cancel), DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
        }
    }

    // endregion

    // region Button Handlers

    fun onCloseTap(view: View) {
        finish()
    }

    // endregion

    // region Helpers

    // Only sends the delete request if at least one other child remains
    fun makeDeleteChildRequest(childProfileTmp: ChildProfile) {
        val profileManager = createDefaultProfileManager(this)
        // If childProfiles is null, or only one child exists, nothing is sent and no spinner or
        // message appears.
        profileManager.childProfiles?.size?.let { size ->
            if(size > 1) {
                progress.visibility = View.VISIBLE
                val request = PFLDeleteChildRequest()
                    .apply {
                        childId = childProfileTmp.childId
                        tzOffset = TimeZone.getDefault().rawOffset / 1000
                    }

                createDefaultAPIManager(this).fetch(request, this)
            }
        }
    }

    // endregion

    // region CreateAccountHelperListener

    override fun onTokenComplete(token: String?) {
        // Do nothing
    }

    /**
     * Finishes without setting a result, unlike a successful delete.
     */
    override fun onCreateAccountComplete() {
        progress.visibility = View.GONE
        createAccountHelper.cleanUp()
        finish()
    }

    override fun showError(errorMessage: String?) {
        progress.visibility = View.GONE

        showErrorAlertView(this, "Add Child Failed", errorMessage)
    }

    // endregion

    // region PFLAPIManagerCallback

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Update responses are matched by equality with the stored request; any other response
        // falls through to the type check below.
        if (forRequest == updateChildRequest) {
            progress.visibility = View.GONE

            var error = false
            if (response.success) {
                val updateResponse = response.responseObj as PFLUpdateChildProfileResponse
                // A response that succeeded but has no childID still counts as a failure.
                if (updateResponse.childID != null) {
                    val profileManager = createDefaultProfileManager(this)
                    profileManager.updateChildProfile(updateResponse.childProfile)
                } else {
                    error = true
                }
            } else {
                error = true
            }

            if (error)
                showErrorAlertView(this, getString(R.string.update_failed), getString(R.string.error_updating_child))
            else
                finish()
            // Cleared after success or failure so later responses no longer match.
            updateChildRequest = null
        }
        else if (forRequest is PFLDeleteChildRequest) {
            var error : String? = null

            progress.visibility = View.GONE

            var success = false
            if (response.success) {
                val deleteResponse = response.responseObj as PFLDeleteChildResponse

                if(deleteResponse.success) {
                    val profileManager = createDefaultProfileManager(this)
                    // If either userProfile or children is missing, success stays false with no
                    // error text, so the generic delete-failed message is shown.
                    if(deleteResponse.userProfile != null && deleteResponse.children != null) {
                        profileManager.updateProfileWithChildren(deleteResponse.userProfile!!, deleteResponse.children!!)
                        // As after adding a child, the refresh's "profile_refresh" rebuilds the
                        // main screen's child picker.
                        profileManager.refreshUserProfile()
                        childDeleted = true
                        success = true
                    }
                }
                else {
                    // The server's message may be null; it is then replaced by the default string
                    // below.
                    error = deleteResponse.errorMessage
                }
            }

            if (!success) {
                if(error == null) {
                    error = getString(R.string.delete_child_failed_message)
                }

                showErrorAlertView(this, getString(R.string.delete_failed), error)
            } else {
                // The caller learns of the deletion through EXTRA_DELETED_CHILD on a RESULT_OK
                // result.
                val returnIntent = Intent()
                returnIntent.putExtra(EXTRA_DELETED_CHILD, childDeleted)
                setResult(Activity.RESULT_OK, returnIntent)

                finish()
            }
        }
    }

    // endregion



}
