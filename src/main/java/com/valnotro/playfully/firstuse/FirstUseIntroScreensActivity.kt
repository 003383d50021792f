/*
 * Drives a three-page first-use walkthrough. Each tap on the next button or the background
 * advances currentPageNum, which swaps the illustration, the texts and the page indicator. The
 * advance after the last page hands off to the get-started controller and finishes the activity.
 * onCreate must find every view before its call to goToNextScreen draws page 0. Texts come from
 * remote app flags when the page's entry has a title or body, and otherwise from string resources.
 */
package com.valnotro.playfully.firstuse

import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.playfully.R
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.CustomTypefaceSpan

class FirstUseIntroScreensActivity : AppCompatActivity() {

    lateinit var nextButton: MaterialButton
    lateinit var mainImage: ImageView
    lateinit var titleText: TextView
    lateinit var subtitleText: TextView
    lateinit var pageIndicator: GetStartedPageIndicator

    private val buttonClickListener = ButtonClickListener()

    /**
     * Index of the page the next goToNextScreen call will show. It starts at 0 so onCreate's call
     * shows the first page, and after page 2 is shown it holds 3, which triggers completion.
     */
    private var currentPageNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_use_intro_screens)

        this.pageIndicator = findViewById(R.id.page_indicator)

        this.nextButton = findViewById(R.id.next_button)
        this.nextButton.text = resources.getString(R.string.next_button_title)
        this.nextButton.setOnClickListener(buttonClickListener)

        this.mainImage = findViewById(R.id.main_image)
        this.titleText = findViewById(R.id.title_text)
        this.subtitleText = findViewById(R.id.subtitle_text)

        // Shows page 0 and leaves the counter at 1.
        goToNextScreen()
    }

    /**
     * Used by the next button; background taps reach the same step through onBackgroundTap.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            goToNextScreen()
        }
    }

    /**
     * Pages 0 to 2 are drawn in place. The counter is incremented in both branches, so the fourth
     * call (counter 3) reports completion, finishes, and leaves it at 4.
     */
    private fun goToNextScreen() {
        if (currentPageNum < 3) {
            setImage(currentPageNum)
            setTexts(currentPageNum)
            pageIndicator.setPage(currentPageNum)
        }
        else {
            createDefaultGetStartedController(this).introScreensComplete(this)
            finish()
        }
        currentPageNum++
    }

    private fun setImage(screenIndex: Int) {
        when (screenIndex) {
            0 -> mainImage.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.first_use_illustration_1)
            )
            1 -> mainImage.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.first_use_illustration_2)
            )
            2 -> mainImage.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.first_use_illustration_3)
            )
        }
    }

    private fun setTexts(screenIndex: Int) {
        // When appFlags is null, the condition below fails and the resource defaults are used.
        val appFlags = createDefaultAppFlagsManager(this).appFlags

        var gotRemoteStringData = false
        // The remote list needs an entry at screenIndex; with only two entries, screen 2 falls
        // back to the defaults.
        if (
            appFlags?.firstUseFlags?.screenStrings != null &&
            appFlags.firstUseFlags!!.screenStrings!!.size > screenIndex
        ) {
            val screenStrings = appFlags.firstUseFlags!!.screenStrings!![screenIndex]
            if (screenStrings.title != null) {
                // Android N added the overload that takes flags; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    titleText.text = Html.fromHtml(screenStrings.title, Html.FROM_HTML_MODE_COMPACT)
                }
                else {
                    titleText.text = Html.fromHtml(screenStrings.title)
                }
                // Either text alone is enough to skip all the defaults below.
                gotRemoteStringData = true
            }
            if (screenStrings.bodyText != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitleText.text = Html.fromHtml(screenStrings.bodyText, Html.FROM_HTML_MODE_COMPACT)
                }
                else {
                    subtitleText.text = Html.fromHtml(screenStrings.bodyText)
                }
                gotRemoteStringData = true
            }
        }

        if (!gotRemoteStringData) {
            when (screenIndex) {
                0 -> {
                    titleText.text = getString(R.string.first_use_screen_1_default_title)
                    subtitleText.text = getString(R.string.first_use_screen_1_default_subtitle)
                    return
                }
                1 -> {
                    titleText.text = ""
                    // getText keeps the annotation spans from the string resource, which getString
                    // would drop; the cast expects the resource to carry such markup.
                    val textWithAnnotations = getText(R.string.first_use_screen_2_default_subtitle) as SpannedString
                    // The builder copies the spans at the same positions, so getSpanStart and
                    // getSpanEnd on it locate each annotation while the original is being
                    // iterated.
                    val newText = SpannableStringBuilder(textWithAnnotations)
                    // Apply the fonts named by "font" annotations in the string resource
                    for (annotation in textWithAnnotations.getSpans(
                        0,
                        textWithAnnotations.length,
                        Annotation::class.java
                    )) {
                        if (annotation.key == "font") {
                            val fontValue = annotation.value
                            // The annotation value is looked up as the name of a font resource in
                            // this package.
                            val typeface = ResourcesCompat.getFont(
                                this,
                                resources.getIdentifier(
                                    fontValue,
                                    "font",
                                    this.packageName
                                )
                            )
                            // Exclusive at both ends, so text inserted at either edge does not
                            // take the font.
                            newText.setSpan(
                                CustomTypefaceSpan(typeface),
                                newText.getSpanStart(annotation),
                                newText.getSpanEnd(annotation),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                    subtitleText.setText(newText)
                    return
                }
                2 -> {
                    titleText.text = ""
                    subtitleText.text = getString(R.string.first_use_screen_3_default_subtitle)
                    return
                }
                else -> return
            }
        }
    }

    /**
     * Closes without reporting completion to the get-started controller, unlike finishing through
     * the pages.
     */
    fun onCloseTap(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackgroundTap(view: View) {
        // A background tap advances exactly like the next button.
        goToNextScreen()
    }
}
