/*
 * Runs the first step of adding a child in the simplified first-use flow: a name-and-gender form
 * set up with the get-started controller's temporary child profile. onCreate builds the toolbar,
 * sets the page indicator from the page-number extra and sets up the form, then picks the title
 * from app flags. Next validates the form. When validation returns 0, the form builds an updated
 * profile from its fields and the current temporary one, and the controller moves on to part 2
 * with that profile. When this activity finishes, the temporary profile is set to null.
 */
package com.valnotro.playfully.firstusesimplified

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.AddChildFormNameGender
import com.valnotro.playfully.views.GetStartedPageIndicator

class FirstUseSimplifiedAddChildPart1Activity : AppCompatActivity() {

    lateinit var titleText: TextView
    lateinit var nextButton: MaterialButton
    lateinit var addChildForm: AddChildFormNameGender
    /**
     * The page index is read from the intent and serves both as the indicator page and as the
     * index into the flag-provided screen strings.
     */
    var pageNum: Int = 0
    private var buttonClickListener = ButtonClickListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_simplified_add_child_1)

        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val pageIndicator = findViewById(R.id.page_indicator) as GetStartedPageIndicator
        // Defaults to 1 when the caller gives no page number.
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)
        pageIndicator.setPage(pageNum)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        addChildForm = findViewById(R.id.add_child_name_gender_form) as AddChildFormNameGender
        val childProfileTmp = createDefaultGetStartedController(this).childProfileTmp
        addChildForm.setupAddChildNameGenderForm(supportFragmentManager, imm, true, childProfileTmp)
        // The non-null cast throws if the layout has no view with this id.
        titleText = findViewById(com.facebook.R.id.title) as TextView
        nextButton = findViewById(R.id.next_button) as MaterialButton
        nextButton.text = this.resources.getString(R.string.next_button_title)
        nextButton.setOnClickListener(buttonClickListener)

        // Must run after titleText and pageNum are set, since setPageTitle reads both.
        setPageTitle()
    }

    override fun onDestroy() {
        // reset the temporary child profile when this screen is finished
        if (isFinishing) {
            createDefaultGetStartedController(this).updateChildProfileTmp(null)
        }
        super.onDestroy()
    }

    /**
     * Update the page title based on what is set in the appFlags for the Get Started screens
     */
    private fun setPageTitle() {
        var defaultTitle = true
        val appFlagsManager = createDefaultAppFlagsManager(this)
        val appFlags = appFlagsManager.appFlags
        val screenStrings = appFlags?.firstUseFlags?.screenStrings
        // The size check guards the index: pageNum 1 needs at least two entries, and with fewer
        // entries or no flags the default title is used.
        if (screenStrings != null && screenStrings.size > pageNum) {
            val curPageStrings = screenStrings.get(pageNum)
            if (curPageStrings.title != null) {
                defaultTitle = false
                // The two-argument fromHtml needs API 24; older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    titleText.text = Html.fromHtml(curPageStrings.title, Html.FROM_HTML_MODE_COMPACT)
                } else
                {
                    titleText.text = Html.fromHtml(curPageStrings.title)
                }

            }
        }

        // The fallback title applies when the flags, the strings for this page or their title are
        // missing.
        if (defaultTitle) {
            titleText.text = getString(R.string.first_use_add_child_screen_title)
        }

    }

    inner class ButtonClickListener : android.view.View.OnClickListener {
        override fun onClick(v: View?) {
            // The screen moves on only when validateForm returns 0; any other result leaves the
            // user on this page.
            if (addChildForm.validateForm() == 0) {
                val curController = createDefaultGetStartedController(this@FirstUseSimplifiedAddChildPart1Activity)
                val childProfileTmp = curController.childProfileTmp
                // The rebuilt profile is handed to goToAddChildPart2Activity rather than saved
                // here.
                val updatedChildProfileTmp = addChildForm.constructChildProfileFromFormFields(childProfileTmp)
                curController.goToAddChildPart2Activity(this@FirstUseSimplifiedAddChildPart1Activity, updatedChildProfileTmp)
            }
        }
    }
}
