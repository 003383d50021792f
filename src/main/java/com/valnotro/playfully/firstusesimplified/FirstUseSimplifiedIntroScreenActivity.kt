/*
 * Shows the first intro screen of a simplified first-use flow and then hands control on. onCreate
 * binds the toolbar, page indicator, next button, illustration and text views. It then fills the
 * texts from the first screen entry in the app flags, falling back to bundled strings. Both the
 * next button's listener and onBackgroundTap call goToNextScreen, which reports the intro screens
 * as complete to a get-started controller.
 */
package com.valnotro.playfully.firstusesimplified

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.views.GetStartedPageIndicator

class FirstUseSimplifiedIntroScreenActivity : AppCompatActivity() {
    lateinit var pageIndicator: GetStartedPageIndicator
    lateinit var nextButton: MaterialButton
    private var buttonClickListener = ButtonClickListener()
    lateinit var mainImage: ImageView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_simplified_intro_screen)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The blank title keeps the up arrow while showing no title text.
        supportActionBar?.title = ""

        pageIndicator = findViewById(R.id.page_indicator)
        // Page 0 marks this as the first page on the indicator.
        pageIndicator.setPage(0)

        nextButton = findViewById(R.id.next_button)
        nextButton.text = resources.getString(R.string.lets_do_it)
        nextButton.setOnClickListener(buttonClickListener)

        mainImage = findViewById(R.id.main_image)
        mainImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.first_use_illustration_1))

        titleText = findViewById(R.id.title_text)
        subtitleText = findViewById(R.id.subtitle_text)

        // This call must follow the findViewById calls above, because reading the lateinit
        // titleText or subtitleText earlier throws UninitializedPropertyAccessException.
        setTexts()
    }

    private fun goToNextScreen() {
        createDefaultGetStartedController(this).introScreensComplete(this)
    }

    // Uses the first screen's strings from the app flags; falls back to the bundled texts
    // when neither a title nor a body text is available.
    private fun setTexts() {
        val appFlagsManager = createDefaultAppFlagsManager(this)
        val appFlags = appFlagsManager.appFlags
        // Starts true and is cleared when either text is applied. With a title but a null
        // bodyText, the title comes from the flags and the subtitle keeps its layout text.
        var errorEncountered = true

        // The safe-call chain skips the flags branch when appFlags, firstUseFlags or the list is
        // null.
        if (appFlags?.firstUseFlags?.screenStrings != null) {
            val screenStrings = appFlags.firstUseFlags?.screenStrings
            // Guards against an empty list before reading index 0; entries after the first are not
            // used here.
            if (screenStrings!!.size >= 1) {
                val screenString = screenStrings[0]
                if (screenString.title != null) {
                    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API
                    // 24 (N), so older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        titleText.text = Html.fromHtml(screenString.title, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        titleText.text = Html.fromHtml(screenString.title)
                    }
                    errorEncountered = false
                }
                if (screenString.bodyText != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        subtitleText.text = Html.fromHtml(screenString.bodyText, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        subtitleText.text = Html.fromHtml(screenString.bodyText)
                    }
                    errorEncountered = false
                }
            }
        }

        // Replaces both views together, so this fallback never mixes flag text with bundled text.
        if (errorEncountered) {
            titleText.text = getString(R.string.first_use_simplified_intro_title)
            subtitleText.text = getString(R.string.first_use_simplified_intro_subtitle)
        }
    }

    /**
     * Declared inner so it can call the activity's private goToNextScreen.
     */
    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            goToNextScreen()
        }
    }

    /**
     * Does the same as the next button, reporting the intro screens as complete.
     */
    fun onBackgroundTap(view: View) {
        goToNextScreen()
    }
}
