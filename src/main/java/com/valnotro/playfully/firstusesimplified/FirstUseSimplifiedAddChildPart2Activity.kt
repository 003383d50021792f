/*
 * Runs one page of a simplified add-child flow: it shows a form built from a temporary child
 * profile held by GetStartedController, then submits that profile to fetch sample milestones.
 * onCreate wires the views and sets the page title from app flag screen strings, and onResume
 * reloads the stored profile into the form each time the activity returns. Submission starts from
 * either the next button or the form's onAgeConfirmationSubmitted callback. Both paths go through
 * onValidFormSubmitted, which saves the profile and sends a PFLSampleMilestonesRequest.
 * didReturnResponse accepts only a response to that stored request, then either completes the
 * add-child step or shows an error alert.
 */
package com.valnotro.playfully.firstusesimplified

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLSampleMilestonesRequest
import com.valnotro.fetchers.PFLSampleMilestonesResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.GetStartedController
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.AddChildFormBirthdate
import com.valnotro.playfully.views.AddChildFormBirthdateListener
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.AppFlags
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.FirstUseScreenStrings
import com.valnotro.viewmodels.Milestone

import java.util.HashMap

class FirstUseSimplifiedAddChildPart2Activity : AppCompatActivity(), AddChildFormBirthdateListener, PFLAPIManagerCallback {

    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var progress: ConstraintLayout
    lateinit var nextButton: MaterialButton
    lateinit var addChildForm: AddChildFormBirthdate
    /**
     * Set from the intent in onCreate and used both for the page indicator and as a zero-based
     * index into the app flags' screen strings.
     */
    var pageNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_use_simplified_add_child_2)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val pageIndicator = findViewById<GetStartedPageIndicator>(R.id.page_indicator)
        // Falls back to 1 when the extra is missing, so the screen-strings lookup then reads the
        // second entry.
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)
        pageIndicator.setPage(pageNum)

        addChildForm = findViewById(R.id.add_child_birthdate_form)
        titleText = findViewById(R.id.title)
        subtitleText = findViewById(R.id.subtitle)
        progress = findViewById(R.id.progress)
        // Kept hidden until a request is in flight; onValidFormSubmitted shows it and
        // didReturnResponse hides it again.
        progress.visibility = View.GONE

        nextButton = findViewById(R.id.next_button)
        nextButton.text = resources.getString(R.string.next_button_title)
        nextButton.setOnClickListener(buttonClickListener)

        // Must run after pageNum and both text views are assigned above, because setPageTitle
        // reads all three.
        setPageTitle()
    }

    override fun onResume() {

        // The profile is read here rather than in onCreate, so the form picks up whatever the
        // controller holds each time the activity comes back to the foreground.
        var getStartedController: GetStartedController = createDefaultGetStartedController(this)
        var childProfileTmp: ChildProfile? = getStartedController.childProfileTmp

        // If the child is null for some reason, finish the activity.
        if (childProfileTmp == null) {
            finish()
            // super.onResume is still called on this early-exit path, because Android requires
            // every onResume override to call through to the superclass.
            super.onResume()
            return
        }

        val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag passed to the form is true only when the stored profile already carries a
        // birthdate.
        if (childProfileTmp!!.birthdate != null) {
            addChildForm.setupAddChildBirthdateForm(supportFragmentManager, this, imm, true, childProfileTmp!!)
        }
        else {
            addChildForm.setupAddChildBirthdateForm(supportFragmentManager, this, imm, false, childProfileTmp!!)
        }

        super.onResume()

    }

    private fun setPageTitle() {

        // Grab the flags
        var appFlagsManager = createDefaultAppFlagsManager(this)
        var appFlags: AppFlags? = appFlagsManager.appFlags

        // Grab the child profile
        var getStartedController: GetStartedController = createDefaultGetStartedController(this)
        var childProfileTemp: ChildProfile? = getStartedController.childProfileTmp

        var pageTitleSet = false

        // The size check keeps the index in range: with pageNum 2, at least three entries must
        // exist, otherwise the default title below is used.
        if (appFlags?.firstUseFlags?.screenStrings != null && appFlags.firstUseFlags!!.screenStrings!!.size > pageNum) {
            val screenStrings: FirstUseScreenStrings = appFlags.firstUseFlags!!.screenStrings!![pageNum]
            if (screenStrings.title != null) {
                // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument
                // fromHtml overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    titleText.text = Html.fromHtml(childProfileTemp?.getPersonalizedString(screenStrings.title), Html.FROM_HTML_MODE_COMPACT)
                } else {
                    titleText.text = Html.fromHtml(childProfileTemp?.getPersonalizedString(screenStrings.title))
                }
                pageTitleSet = true
            }
            if (screenStrings.bodyText != null) {
                val text = screenStrings.bodyText
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitleText.text = Html.fromHtml(childProfileTemp?.getPersonalizedString(text), Html.FROM_HTML_MODE_COMPACT)
                } else {
                    subtitleText.text = Html.fromHtml(childProfileTemp?.getPersonalizedString(text))
                }
                pageTitleSet = true
            }
        }

        // pageTitleSet becomes true when either a title or a body text was applied. If only body
        // text exists, the title keeps its layout text and this fallback is skipped; the subtitle
        // never gets a fallback.
        if (!pageTitleSet) {
            titleText.text = getString(R.string.first_use_add_child_screen_title)
        }

    }

    inner class ButtonClickListener : View.OnClickListener {

        override fun onClick(p0: View?) {

            // Submission goes ahead only when validateForm returns 0; any other value leaves the
            // screen as it is.
            if (addChildForm.validateForm() == 0) {

                // child profile object
                var getStartedController: GetStartedController = createDefaultGetStartedController(this@FirstUseSimplifiedAddChildPart2Activity)
                var childProfileTmp: ChildProfile? = getStartedController.childProfileTmp

                // The form fields are applied to the stored temporary profile, so values set on
                // earlier pages are carried into the result.
                val childProfileFromForm = addChildForm.constructChildProfileFromFormFields(childProfileTmp)
                onValidFormSubmitted(childProfileFromForm!!)

            }

        }

    }

    /**
     * This second entry point comes from the form listener and calls onValidFormSubmitted without
     * running validateForm first.
     */
    override fun onAgeConfirmationSubmitted() {

        // child profile object
        var getStartedController: GetStartedController = createDefaultGetStartedController(this@FirstUseSimplifiedAddChildPart2Activity)
        var childProfileTmp: ChildProfile? = getStartedController.childProfileTmp

        val childProfileFromForm = addChildForm.constructChildProfileFromFormFields(childProfileTmp)
        onValidFormSubmitted(childProfileFromForm!!)

    }

    fun onValidFormSubmitted(childProfileTemp: ChildProfile) {

        // show loading state
        progress.visibility = View.VISIBLE

        // update the child profile tmp in storage
        var getStartedController: GetStartedController = createDefaultGetStartedController(this@FirstUseSimplifiedAddChildPart2Activity)
        // The profile is stored before the request is sent, because didReturnResponse reads it
        // back from the controller instead of keeping its own copy.
        getStartedController.updateChildProfileTmp(childProfileTemp)

        // build the sample milestones request for the child
        sampleMilestonesRequest = PFLSampleMilestonesRequest()
        sampleMilestonesRequest!!.childFirstName = childProfileTemp.firstName
        sampleMilestonesRequest!!.birthdate = childProfileTemp.birthdate
        sampleMilestonesRequest!!.originalDueDate = childProfileTemp.originalDueDate
        sampleMilestonesRequest!!.gender = childProfileTemp.gender

        sampleMilestonesRequest!!.tag = sampleMilestonesRequest!!.javaClass.simpleName  // the tag is used to identify this request when a response returns

        val apiManager = createDefaultAPIManager(this)
        // This activity is passed as the callback, so the result arrives in didReturnResponse.
        apiManager.fetch(sampleMilestonesRequest!!, this)

    }

    /**
     * Created when the activity is constructed, so it already exists when onCreate attaches it to
     * the next button.
     */
    private var buttonClickListener = ButtonClickListener()

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {

        // Only the response to the latest stored request is handled; responses to any other
        // request are ignored.
        if (forRequest == sampleMilestonesRequest) {

            progress.visibility = View.GONE

            // This default message stays in place when response.success is false; a server error
            // message replaces it below.
            var errorMessage = "Failed to submit child info. Please try again."
            var gotMilestonesMap = false
            var milestonesMap: HashMap<String, ArrayList<Milestone>>? = null

            if (response.success) {
                val childProfileResponse: PFLSampleMilestonesResponse = response.responseObj as PFLSampleMilestonesResponse
                // A null or empty errorMessage counts as success, and only then is the milestones
                // map taken.
                if (childProfileResponse.errorMessage.isNullOrEmpty()) {
                    gotMilestonesMap = true
                    milestonesMap = childProfileResponse.milestonesMap
                }
                else {
                    errorMessage = childProfileResponse.errorMessage!!
                }
            }

            if (!gotMilestonesMap) {

                showErrorAlertView(this, getString(R.string.oops), errorMessage)

            } else {

                // mark child profile as added
                var getStartedController: GetStartedController = createDefaultGetStartedController(this)
                var childProfileTmp = getStartedController.childProfileTmp
                // Hands off the profile saved in onValidFormSubmitted together with the fetched
                // milestones to finish adding the child.
                getStartedController.addChildComplete(this, childProfileTmp!!, milestonesMap!!)

            }

        }

    }


    /**
     * Replaced on each submission, so a response to an earlier submission no longer matches in
     * didReturnResponse.
     */
    private var sampleMilestonesRequest: PFLSampleMilestonesRequest? = null


}
