/*
 * Shows the first-use welcome screen: a scroll view that steps through image sets on its own, a
 * Get Started button, and a login button whose text uses fonts named in string annotations.
 * onCreate wires the views and touch handling. onResume schedules the first autoscroll step once,
 * and each step posts the next until the final set is reached or the user scrolls or taps a
 * button. onStart logs a tutorial event, signs out any current Firebase user and starts a Branch
 * session. The Branch listener stores referral params on the get-started controller and then
 * requests the app context. buttonTapped blocks a second launch until the next onResume.
 */
package com.valnotro.playfully.firstusesimplified

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAppContextManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.createDefaultGetStartedController
import com.valnotro.playfully.registration.LoginActivity
import com.valnotro.utilities.paramsHasCampaignAndChannel
import com.valnotro.utilities.CustomTypefaceSpan
import com.valnotro.utilities.showErrorAlertView
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

class FirstUseSimplifiedActivity : AppCompatActivity() {

    private var scrollView: NestedScrollView? = null
    private var firstImageSet: ConstraintLayout? = null
    private var secondImageSet: ConstraintLayout? = null
    private var thirdImageSet: ConstraintLayout? = null
    private var finalImageSet: ConstraintLayout? = null
    /**
     * The image set the autoscroll last moved to: it starts at firstImageSet, advances to the
     * second and then the third set, and becomes null once the final set is shown, which ends the
     * chain.
     */
    private var curValueProp: ConstraintLayout? = null
    /**
     * Set by a scroll gesture or by any button click; once true, every pending autoscroll step
     * returns without scrolling or rescheduling.
     */
    private var userScrolledView = false
    /**
     * Keeps onResume, which runs on every return to this screen, from scheduling more than one
     * chain of steps.
     */
    private var startedAutoscroll = false

    /**
     * Set on the first click so repeated taps cannot launch a second screen; cleared in onResume.
     */
    private var buttonTapped = false

    private lateinit var mDetector: GestureDetectorCompat

    // Firebase Auth
    private var mAuth: FirebaseAuth? = null

    private var getStartedButton: MaterialButton? = null
    private var loginButton: MaterialButton? = null
    /**
     * One listener serves both buttons and tells them apart by comparing the clicked view with the
     * stored fields.
     */
    private var buttonClickListener = ButtonClickListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_simplified)
        supportActionBar?.hide()

        getStartedButton = findViewById(R.id.get_started_button) as MaterialButton?
        getStartedButton?.setText(this.resources.getString(R.string.get_started))
        getStartedButton?.setOnClickListener(buttonClickListener)

        loginButton = findViewById(R.id.login_button) as MaterialButton?

        mDetector = GestureDetectorCompat(this, MyGestureListener())
        // Each touch goes to the gesture detector first, so a drag marks userScrolledView, and
        // then to the scroll view itself so that normal scrolling still works.
        scrollView = findViewById(R.id.firstUseScrollView) as NestedScrollView?
        scrollView!!.setOnTouchListener({ view, event ->
            mDetector.onTouchEvent(event)
            view.onTouchEvent(event)
        })
        firstImageSet = findViewById(R.id.firstImageSet) as ConstraintLayout?
        secondImageSet = findViewById(R.id.secondImageSet) as ConstraintLayout?
        thirdImageSet = findViewById(R.id.thirdImageSet) as ConstraintLayout?
        finalImageSet = findViewById(R.id.finalImageSet) as ConstraintLayout?
        curValueProp = firstImageSet

        // set login button text
        val annotatedText = getText(R.string.login_prompt_first_use) as SpannedString
        // Each Annotation span with key "font" names a font resource, and that typeface is applied
        // over the same character range.
        val annotationArray = annotatedText.getSpans(0, annotatedText.length, Annotation::class.java)
        // The builder copies the annotation spans, so their start and end can be read from the
        // copy when the font span is added.
        val spannableText = SpannableStringBuilder(annotatedText)
        for (annotation in annotationArray) {
            if (annotation.getKey() == "font") {
                val fontName = annotation.value
                // The font is looked up by name at runtime, so the annotation value must match the
                // name of a font resource in this package.
                val fontId = resources.getIdentifier(fontName, "font", packageName)
                val typeface = ResourcesCompat.getFont(this, fontId)
                spannableText.setSpan(CustomTypefaceSpan(typeface), spannableText.getSpanStart(annotation), spannableText.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        loginButton?.setText(spannableText)
        loginButton?.setOnClickListener(buttonClickListener)

        // An optional message from the caller is shown in an alert, with the caller's title or a
        // generic fallback title.
        val firstUseMessage = intent.getStringExtra(EXTRA_FIRST_USE_MESSAGE)
        if (firstUseMessage != null) {
            val title = intent.getStringExtra(EXTRA_FIRST_USE_MESSAGE_TITLE)
            if (title != null) {
                showErrorAlertView(this, title, firstUseMessage)
            } else {
                showErrorAlertView(this, getString(R.string.oops), firstUseMessage)
            }
        }
    }

    override fun onStart() {
        mAuth = FirebaseAuth.getInstance()
        val firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(this)
        firebaseAnalyticsInstance.logEvent("tutorial_begin", null)

        // The user is signed out whenever this screen starts, so the first-use flow begins with no
        // Firebase user.
        if (mAuth?.currentUser != null) {
            mAuth?.signOut()
        }

        // Starts a Branch session from the launch intent's data URI; the result arrives in
        // branchListener.
        Branch.getInstance().initSession(branchListener, this.intent.data, this)
        super.onStart()
    }

    /**
     * Each call makes one step and posts the next. From the first set, the screen scrolls to the
     * second set 2.5 s after the first resume, to the third 5 s later and to the final set 5 s
     * after that, about 12.5 s in all.
     */
    private fun autoscrollView() {
        if (!userScrolledView && scrollView != null) {
            if (curValueProp == firstImageSet && secondImageSet != null) {
                scrollView!!.smoothScrollTo(0, secondImageSet!!.top)
                curValueProp = secondImageSet
            } else if (curValueProp == secondImageSet && thirdImageSet != null) {
                scrollView!!.smoothScrollTo(0, thirdImageSet!!.top)
                curValueProp = thirdImageSet
            } else if (curValueProp == thirdImageSet) {
                scrollView!!.smoothScrollTo(0, finalImageSet!!.top)
                curValueProp = null
            }

            // No step is posted after the final set, because curValueProp is null by then.
            if (curValueProp != null) {
                Handler().postDelayed({
                    autoscrollView()
                }, 5000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets the buttons work again after the user returns from a screen they launched.
        buttonTapped = false
        if (!startedAutoscroll) {
            Handler().postDelayed({
                autoscrollView()
            }, 2500)
            startedAutoscroll = true
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Replaces the stored intent so later reads of intent.data see the new link; the
        // reinitialised session reports through the same listener.
        this.setIntent(intent)
        Branch.getInstance().reInitSession(this, branchListener)
    }

    inner class ButtonClickListener : android.view.View.OnClickListener {
        override fun onClick(v: View?) {
            // Any tap also stops the autoscroll.
            userScrolledView = true
            if (!buttonTapped) {
                if (v == getStartedButton) {
                    // launch the Get Started flow
                    createDefaultGetStartedController(this@FirstUseSimplifiedActivity).userLaunchedGetStartedFlow(this@FirstUseSimplifiedActivity)
                } else if (v == loginButton) {
                    // launch the LoginActivity
                    val intent = Intent(this@FirstUseSimplifiedActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
            // Set even when this tap was ignored because of an earlier one.
            buttonTapped = true
        }
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true from onDown is required, or the detector drops the rest of the gesture
         * and onScroll is never called.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Any drag counts as a user scroll, whatever its direction or distance.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            userScrolledView = true
            return true
        }
    }

    private val branchListener = object : Branch.BranchReferralInitListener {
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (error == null) {
                Log.i("BRANCH SDK", referringParams.toString())
                // extract any referral links information if we have it
                val getStartedController = createDefaultGetStartedController(this@FirstUseSimplifiedActivity)
                val curBranchParams = getStartedController.branchParams
                // Stored params stay unless the new ones have both a campaign and a channel. For
                // example, params from an earlier link survive a session that has no campaign.
                // When none are stored, the new params are taken even if they are null.
                if (curBranchParams != null) {
                    // we already have branch params, only replace them if the new referring params
                    // contain both a campaign and a channel
                    if (paramsHasCampaignAndChannel(referringParams)) {
                        getStartedController.branchParams = referringParams
                    }
                } else {
                    // we don't have any Branch parameters, so replace the referringParams regardless
                    getStartedController.branchParams = referringParams
                }

                // request the app context with the referring params
                createDefaultAppContextManager(this@FirstUseSimplifiedActivity).sendUserAppContextRequest(referringParams)
            } else {
                // The app context request is sent with null params on error, so it is made whether
                // or not the session succeeded.
                Log.e("BRANCH SDK", error.message)
                createDefaultAppContextManager(this@FirstUseSimplifiedActivity).sendUserAppContextRequest(null)
            }
        }
    }
}
