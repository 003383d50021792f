/*
 * Builds one page of the Get Started tutorial: a banner with the child's name and age, a page
 * title, one sample milestone card for each of four categories, and a Next button. onCreate reads
 * the page number from the intent and binds views, then fills the banner and title before binding
 * the milestone views and filling the cards. Each method makes its own controller with
 * createDefaultGetStartedController and reads the profile from its childProfileTmp. The Next
 * button and a background tap both go to goToNextScreen, which leaves the move onward to the
 * controller's milestonesScreenComplete.
 */
package com.valnotro.playfully.firstuse

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.playfully.R
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.viewmodels.Milestone
import com.valnotro.viewmodels.getColorIntForMilestoneCategory

/**
 * The Sample Milestones screen is part of the Get Started tutorial.
 */

class FirstUseSampleMilestonesActivity : AppCompatActivity() {

    private lateinit var titleText:                 TextView

    private lateinit var ageBanner:                 TextView

    /**
     * Each category has a container, a title and a milestone text view; hiding the container hides
     * the whole card.
     */
    private lateinit var languageContainer:         ConstraintLayout
    private lateinit var languageTitle:             TextView
    private lateinit var languageMilestone:         TextView
    private lateinit var physicalContainer:         ConstraintLayout
    private lateinit var physicalTitle:             TextView
    private lateinit var physicalMilestone:         TextView
    private lateinit var socialContainer:           ConstraintLayout
    private lateinit var socialTitle:               TextView
    private lateinit var socialMilestone:           TextView
    private lateinit var cognitiveContainer:        ConstraintLayout
    private lateinit var cognitiveTitle:            TextView
    private lateinit var cognitiveMilestone:        TextView

    private lateinit var nextButton:                MaterialButton

    /**
     * Holds 0 only until onCreate replaces it with the intent extra.
     */
    private var pageNum                        = 0
    /**
     * One listener instance serves the Next button for the life of the activity.
     */
    private val buttonClickListener             = ButtonClickListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_use_sample_milestones)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val pageIndicator   = findViewById<GetStartedPageIndicator>(R.id.page_indicator)

        // If the extra is missing, the indicator shows page 1.
        pageNum             = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 1)

        pageIndicator.setPage(pageNum)

        titleText           = findViewById(R.id.title_text)

        ageBanner           = findViewById(R.id.age_banner)

        nextButton          = findViewById(R.id.next_button)
        nextButton.text = this.resources.getString(R.string.next_button_title)
        nextButton.setOnClickListener(buttonClickListener)

        // The banner and title are filled here, so ageBanner and titleText must be bound above
        // this point.
        setAgeBannerText()

        setPageTitleAndSubtitle()

        languageContainer = findViewById(R.id.language_milestone_container)
        languageTitle = findViewById(R.id.language_category_text)
        languageMilestone = findViewById(R.id.language_milestone_text)

        physicalContainer = findViewById(R.id.physical_milestone_container)
        physicalTitle = findViewById(R.id.physical_category_text)
        physicalMilestone = findViewById(R.id.physical_milestone_text)

        socialContainer = findViewById(R.id.social_milestone_container)
        socialTitle = findViewById(R.id.social_category_text)
        socialMilestone = findViewById(R.id.social_milestone_text)

        cognitiveContainer = findViewById(R.id.cognitive_milestone_container)
        cognitiveTitle = findViewById(R.id.cognitive_category_text)
        cognitiveMilestone = findViewById(R.id.cognitive_milestone_text)

        // Runs last because it needs all twelve milestone views bound above.
        configureMilestones()
    }

    /**
     * Shows the first sample milestone of each category; a category without one stays hidden.
     */

    private fun configureMilestones() {
        val appController = createDefaultGetStartedController(this)

        // With no sample map the method stops before any container is set to GONE, so every card
        // keeps the visibility the layout gives it.
        val sampleMilestoneMap = appController.sampleMilestones ?: return

        // The card is hidden first and shown again only if a usable sample is found; a map with no
        // "language" key, or a null list under it, leaves it hidden.
        languageContainer.visibility = View.GONE

        if (sampleMilestoneMap.containsKey("language")) {

            val sampleList: List<Milestone>? = sampleMilestoneMap["language"]

            // Only the first milestone in the list is shown; any others are ignored.
            val sampleMilestone = sampleList?.get(0)

            if(sampleMilestone != null) {
                // The colour is chosen from the skill key, not from the category name shown in the
                // title.
                val categoryColor = getColorIntForMilestoneCategory(this, sampleMilestone.milestoneSkillKey)

                languageContainer.visibility = View.VISIBLE
                // The card title is the milestone's own category name in upper case, not a fixed
                // string.
                languageTitle.text = sampleMilestone.milestoneCategory!!.toUpperCase()
                languageTitle.setTextColor(categoryColor)
                languageMilestone.text = sampleMilestone.milestoneText
            }
        }

        // The physical, social and cognitive cards repeat the language steps, each under its own
        // map key.
        physicalContainer.visibility = View.GONE

        if (sampleMilestoneMap.containsKey("physical")) {

            val sampleList: List<Milestone>? = sampleMilestoneMap["physical"]

            val sampleMilestone = sampleList?.get(0)

            if(sampleMilestone != null) {
                val categoryColor = getColorIntForMilestoneCategory(this, sampleMilestone.milestoneSkillKey)

                physicalContainer.visibility = View.VISIBLE
                physicalTitle.text = sampleMilestone.milestoneCategory!!.toUpperCase()
                physicalTitle.setTextColor(categoryColor)
                physicalMilestone.text = sampleMilestone.milestoneText
            }
        }

        socialContainer.visibility = View.GONE

        if (sampleMilestoneMap.containsKey("social")) {

            val sampleList: List<Milestone>? = sampleMilestoneMap["social"]

            val sampleMilestone = sampleList?.get(0)

            if(sampleMilestone != null) {
                val categoryColor = getColorIntForMilestoneCategory(this, sampleMilestone.milestoneSkillKey)

                socialContainer.visibility = View.VISIBLE
                socialTitle.text = sampleMilestone.milestoneCategory!!.toUpperCase()
                socialTitle.setTextColor(categoryColor)
                socialMilestone.text = sampleMilestone.milestoneText
            }
        }

        cognitiveContainer.visibility = View.GONE

        if (sampleMilestoneMap.containsKey("cognitive")) {

            val sampleList: List<Milestone>? = sampleMilestoneMap["cognitive"]

            val sampleMilestone = sampleList?.get(0)

            if(sampleMilestone != null) {
                val categoryColor = getColorIntForMilestoneCategory(this, sampleMilestone.milestoneSkillKey)

                cognitiveContainer.visibility = View.VISIBLE
                cognitiveTitle.text = sampleMilestone.milestoneCategory!!.toUpperCase()
                cognitiveTitle.setTextColor(categoryColor)
                cognitiveMilestone.text = sampleMilestone.milestoneText
            }
        }
    }

    /**
     * Picks between two banner formats by comparing the cleaned age string with a fixed phrase.
     */
    private fun setAgeBannerText() {
        val appController = createDefaultGetStartedController(this)

        val appContext          = this

        val profile             = appController.childProfileTmp

        val correctedAge        = profile?.correctedAgeString
        // Only the corrected age comes wrapped in parentheses
        val age                 = if (correctedAge == null) profile?.ageString
                                  else correctedAge.replace("(", "").replace(")", "")
        // The comparison is exact, so a correctedAgeString of "(DUE DATE APPROACHING)" matches
        // once its parentheses are removed, but any change in case or wording falls through to the
        // normal label.
        if (age == "DUE DATE APPROACHING") {
            val nameCaps            = profile?.firstName?.toUpperCase()
            // This label takes only the upper-cased first name; the age text is left out.
            ageBanner.text          = appContext.resources.getString(R.string.name_and_age_label_future, nameCaps)
        } else {
            val nameCaps            = profile?.firstName?.toUpperCase()
            // With a correctedAgeString of "(3 months)", the label gets the upper-cased first name
            // and "3 months".
            ageBanner.text          = appContext.resources.getString(R.string.name_and_age_label, nameCaps, age)
        }
    }

    private fun setPageTitleAndSubtitle() {
        val appContext          = this
        val appFlagsManager     = createDefaultAppFlagsManager(appContext)
        val appFlags            = appFlagsManager.appFlags

        val appController       = createDefaultGetStartedController(this)
        val profile             = appController.childProfileTmp

        // As in the banner, the corrected age has its parentheses removed before it is compared.
        var age                 = profile?.correctedAgeString?.replace("(", "")?.replace(")", "") ?: profile?.ageString
        // Every step is null-safe; if the flags, the screen strings or the entry at index 4 are
        // missing, appTitle is null and the local string resource is used.
        val appTitle            = appFlags?.firstUseFlags?.screenStrings?.getOrNull(4)?.title

        if (appTitle != null) {
            // The remote title is personalized first and then parsed as HTML, so it can carry
            // markup.
            val personalizedTitle   = profile?.getPersonalizedString(appTitle)
            // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleText.text = Html.fromHtml(
                    personalizedTitle,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                @Suppress("DEPRECATION")
                titleText.text = Html.fromHtml(personalizedTitle)
            }
        } else {
            // The local fallback is personalized but not parsed as HTML.
            titleText.text         = profile?.getPersonalizedString(appContext.resources.getString(R.string.first_use_sample_milestones_screen_title))
        }

        // When the age is the due-date phrase, this replaces whichever title was set above, remote
        // or local.
        if (age == "DUE DATE APPROACHING") {
            titleText.text         = profile?.getPersonalizedString(appContext.resources.getString(R.string.first_use_sample_milestones_screen_subtitle_future))
        }
    }

    /**
     * A tap on the background does the same as the Next button.
     */
    fun onBackgroundTap(view: View) {
        goToNextScreen()
    }

    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            goToNextScreen()
        }
    }

    /**
     * Makes a fresh controller and passes this activity to milestonesScreenComplete, which decides
     * what happens next.
     */
    fun goToNextScreen() {
        val appController = createDefaultGetStartedController(this)

        appController.milestonesScreenComplete(this)
    }

}
