/*
 * Runs the first-use welcome screen: a one-page card pager, Get started and log-in buttons, and an
 * optional error alert taken from the launching intent. onStart logs the tutorial-begin analytics
 * event, signs out any Firebase user and starts a Branch session with the intent's link data.
 * onNewIntent swaps in the new intent and re-initializes that session. The shared branchListener
 * stores the link parameters on the get-started controller and forwards them, or null on error, to
 * the app context manager. A buttonTapped flag lets a single tap start either the intro screens or
 * the login screen, and blocks further taps until the activity resumes.
 */
package com.valnotro.playfully.firstuse

import android.content.Intent
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAppContextManager
import com.valnotro.playfully.R
import com.valnotro.playfully.registration.LoginActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.utilities.paramsHasCampaignAndChannel
import com.valnotro.utilities.CustomTypefaceSpan

import io.branch.referral.Branch
import io.branch.referral.BranchError

import org.json.JSONObject

class FirstUseActivity : AppCompatActivity() {

    private var pagerAdapter: FirstUseViewPagerAdapter? = null
    private var mAuth: FirebaseAuth? = null
    private var getStartedButton: MaterialButton? = null
    private var loginButton: MaterialButton? = null
    private var viewPager: ViewPager? = null
    private val buttonClickListener = ButtonClickListener()

    /**
     * The adapter always holds one page, and getItem returns a fresh FirstUseMainCardFragment for
     * any position.
     */
    private class FirstUseViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        val numPages = 1
        override fun getItem(position: Int): Fragment  {
            return FirstUseMainCardFragment()
        }

        override fun getCount(): Int = numPages
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use)
        supportActionBar?.hide()

        getStartedButton = findViewById(R.id.get_started_button)
        getStartedButton?.setText(this.resources.getString(R.string.get_started))
        getStartedButton?.setOnClickListener(buttonClickListener)

        loginButton = findViewById(R.id.login_button)
        // The cast needs the string resource to contain markup, so that getText returns a
        // SpannedString rather than a plain String.
        val text = getText(R.string.login_prompt_first_use) as SpannedString
        val spannable = SpannableStringBuilder(text)
        val annotations = text.getSpans(0, text.length, Annotation::class.java)
        for (annotation in annotations) {
            // Each annotation with key font names a font resource, and its typeface is applied
            // over exactly the characters that annotation covers.
            if (annotation.key == "font") {
                val fontName = annotation.value
                // getIdentifier resolves the annotation's font name at runtime among the app's
                // font resources.
                val typeface = ResourcesCompat.getFont(this, resources.getIdentifier(fontName, "font", packageName))
                spannable.setSpan(CustomTypefaceSpan(typeface), spannable.getSpanStart(annotation), spannable.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        loginButton?.setText(spannable)
        loginButton?.setOnClickListener(buttonClickListener)

        viewPager = findViewById(R.id.firstUseViewPager)
        pagerAdapter = FirstUseViewPagerAdapter(supportFragmentManager)
        viewPager?.setAdapter(pagerAdapter)

        // An error alert appears only when a message extra is present; the title extra is optional
        // and falls back to the oops string.
        val errorMessage = intent.getStringExtra(EXTRA_FIRST_USE_MESSAGE)
        if (errorMessage != null) {
            val errorMessageTitle = intent.getStringExtra(EXTRA_FIRST_USE_MESSAGE_TITLE)
            if (errorMessageTitle != null) {
                showErrorAlertView(this, errorMessageTitle, errorMessage)
            } else {
                showErrorAlertView(this, getString(R.string.oops), errorMessage)
            }
        }
    }

    override fun onStart() {
        mAuth = FirebaseAuth.getInstance()

        val analytics = FirebaseAnalytics.getInstance(this)
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN,  null)

        // Any signed-in user is signed out each time this activity starts.
        if (mAuth?.getCurrentUser() != null ) {
            // sign out any current user
            mAuth?.signOut()
        }

        // initialize Branch SDK
        Branch.getInstance().initSession(branchListener, this.intent.data, this)

        super.onStart()
    }

    /**
     * Set by any click and cleared in onResume, so a double tap starts only one activity. For
     * example, tapping Get started twice quickly starts the intro screens once; the second tap is
     * ignored until this screen resumes.
     */
    private var buttonTapped = false

    override fun onResume() {
        super.onResume()

        // reset the flag so we only allow one button tap
        buttonTapped = false
    }

    override fun onNewIntent(intent: Intent) {
        // The stored intent is replaced so that later reads of intent see the link that brought
        // this activity forward.
        this.intent = intent
        Branch.getInstance().reInitSession(this, branchListener)
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only handle the tap if not already tapped
            if (!buttonTapped) {
                if (v === getStartedButton) {
                    // Start FirstUseIntroScreensActivity
                    val intent = Intent(this@FirstUseActivity, FirstUseIntroScreensActivity::class.java)
                    startActivity(intent)
                } else if (v === loginButton) {
                    // Start LoginActivity
                    val intent = Intent(this@FirstUseActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }

            // The flag is set even for views that are neither button, which also blocks later
            // taps.
            buttonTapped = true
        }
    }

    /**
     * Listener for Branch session initialization.
     *
     * Note that this activity receives the initial deplink parameters in the
     * onStart() callback, and only ever receives them again if this activity
     * instance is in the foreground when opening a link.
     */
    private val branchListener = object : Branch.BranchReferralInitListener {
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (error == null) {
                // params are the deep linked params associated with the link that the user clicked before showing up
                Log.i("BRANCH SDK", referringParams.toString())

                val controller = createDefaultGetStartedController(this@FirstUseActivity)
                // Stored params are overwritten only when the new ones pass
                // paramsHasCampaignAndChannel. With nothing stored yet, whatever arrives is
                // stored, even null.
                if (controller.branchParams != null) {
                    if (paramsHasCampaignAndChannel(referringParams)) {
                        controller.branchParams = referringParams
                    }
                } else {
                    controller.branchParams = referringParams
                }

                // send the branch params to server
                val appContextManager = createDefaultAppContextManager(this@FirstUseActivity)
                // The params go to the server whether or not they were stored on the controller.
                appContextManager.sendUserAppContextRequest(
                    referringParams
                )
            } else {
                Log.e("BRANCH SDK", error.message)

                // send null appContext
                val appContextManager = createDefaultAppContextManager(this@FirstUseActivity)
                // On error the server still gets a request, with a null app context.
                appContextManager.sendUserAppContextRequest(
                    null
                )
            }
        }
    }
}
