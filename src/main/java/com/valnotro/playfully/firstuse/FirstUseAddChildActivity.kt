/*
 * Shows the add-child form as one page of the first-use flow and submits the entered child to
 * fetch sample milestones. The page number comes from the intent and drives both the page
 * indicator and which remote title is looked up. A valid form submission stores the profile and
 * the request, shows the progress overlay and starts the fetch. didReturnResponse then handles
 * only that stored request: on success it passes the profile and milestones map to the get-started
 * controller and finishes, and otherwise it shows an error alert. onDestroy cancels any request
 * still stored.
 */
package com.valnotro.playfully.firstuse

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLSampleMilestonesRequest
import com.valnotro.fetchers.PFLSampleMilestonesResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.playfully.views.AddChildForm
import com.valnotro.playfully.views.AddChildFormListener
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.ChildProfile

class FirstUseAddChildActivity : AppCompatActivity(), AddChildFormListener, PFLAPIManagerCallback {

    var pageNum: Int = 0
    lateinit var addChildForm: AddChildForm
    lateinit var titleText: TextView
    lateinit var progress: ConstraintLayout
    /**
     * Set on submit and compared in didReturnResponse, so callbacks for other requests are
     * ignored; onDestroy also cancels it.
     */
    private var sampleMilestonesRequest: PFLSampleMilestonesRequest? = null
    /**
     * Kept so the submitted profile is still available when the asynchronous response arrives.
     */
    private var childProfileTemp: ChildProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_add_child)

        val pageIndicator = findViewById<GetStartedPageIndicator>(R.id.page_indicator)
        // Defaults to 1 when the extra is absent; the value is also used as an index into the
        // remote screen strings.
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)
        pageIndicator.setPage(pageNum)

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        addChildForm = findViewById(R.id.add_child_form)
        addChildForm.setupAddChildForm(supportFragmentManager, inputMethodManager, this, false, null, false)

        titleText = findViewById(R.id.title)
        progress = findViewById(R.id.progress)
        progress.visibility = View.GONE

        setPageTitle()
    }

    override fun onDestroy() {
        // Cancels by the request's tag, which onValidFormSubmitted sets to the request class's
        // simple name.
        val apiManager = createDefaultAPIManager(this)
        sampleMilestonesRequest?.let {
            apiManager.cancelFetch(it, it.tag)
        }
        super.onDestroy()
    }

    // Uses the remotely configured title for this page when present, otherwise the bundled default
    private fun setPageTitle() {
        var titleSet = false
        val appFlags = createDefaultAppFlagsManager(this).appFlags
        if (appFlags != null) {
            val firstUseFlags = appFlags.firstUseFlags
            if (firstUseFlags != null) {
                val strings = firstUseFlags.screenStrings
                // The list must be longer than pageNum, so for pageNum 1 at least two entries are
                // needed.
                if (strings != null && strings.size > pageNum) {
                    val stringObj = strings.get(pageNum)
                    val title = stringObj.title
                    if (title != null) {
                        titleSet = true
                        // The two-argument fromHtml with a mode flag exists only from API 24, so
                        // older devices use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            titleText.text = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            titleText.text = Html.fromHtml(title)
                        }
                    }
                }
            }
        }
        // Reached when any flag level is null, the index is out of range or the title is null.
        if (!titleSet) {
            titleText.text = getString(R.string.first_use_add_child_screen_title)
        }
    }

    fun onCloseTap(view: View) {
        finish()
    }

    override fun onValidFormSubmitted(childProfileTemp: ChildProfile) {
        progress.visibility = View.VISIBLE
        this.childProfileTemp = childProfileTemp
        val request = PFLSampleMilestonesRequest()
        request.childFirstName = childProfileTemp.firstName
        request.birthdate = childProfileTemp.birthdate
        request.originalDueDate = childProfileTemp.originalDueDate
        request.gender = childProfileTemp.gender
        request.tag = request.javaClass.simpleName
        sampleMilestonesRequest = request
        createDefaultAPIManager(this).fetch(request, this)
    }

    override fun onDeleteTapped(childProfileTmp: ChildProfile) {

    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // The progress overlay is hidden only for the matching request.
        if (forRequest == sampleMilestonesRequest) {
            progress.visibility = View.GONE
            var success = false
            // Kept when the call fails or the response carries no error text of its own.
            var errorMessage = "Failed to submit child info. Please try again."
            var successResponse: PFLSampleMilestonesResponse? = null
            if (response.success) {
                val milestonesResponse = response.responseObj as PFLSampleMilestonesResponse
                // A null or empty error message counts as success, and any non-empty message
                // replaces the default text.
                if (milestonesResponse.errorMessage.isNullOrEmpty()) {
                    success = true
                    successResponse = milestonesResponse
                } else if (milestonesResponse.errorMessage != null) {
                    errorMessage = milestonesResponse.errorMessage!!
                }
            }
            if (success) {
                val getStartedController = createDefaultGetStartedController(this)
                // childProfileTemp is set before the fetch starts, but a null milestonesMap here
                // throws a NullPointerException.
                getStartedController.addChildComplete(this, childProfileTemp!!, successResponse!!.milestonesMap!!)
                finish()
            } else {
                showErrorAlertView(this, getString(R.string.oops), errorMessage)
            }
        }
    }
}
