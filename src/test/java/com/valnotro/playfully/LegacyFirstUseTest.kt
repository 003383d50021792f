/*
 * Opens legacy onboarding screens directly by explicit intent and follows where they lead. The
 * welcome screen's intro pages hand over to the simplified add-child flow. The one-page add-child
 * form leads to sample milestones for the child's age. The sign-up chooser creates an account by
 * email, links to log-in, or signs up with Facebook. The account tests fill the legacy form first
 * and then check that the child entered there is stored on the server under the new user.
 */
package com.valnotro.playfully

import android.app.Activity
import android.content.Intent
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.firstuse.FirstUseActivity
import com.valnotro.playfully.firstuse.FirstUseAddChildActivity
import com.valnotro.playfully.firstuse.FirstUseIntroScreensActivity
import com.valnotro.playfully.firstuse.FirstUseSampleMilestonesActivity
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedAddChildPart1Activity
import com.valnotro.playfully.registration.CreateAccountActivity
import com.valnotro.playfully.registration.LoginActivity
import com.valnotro.playfully.registration.SignUpWithEmailActivity
import com.valnotro.utilities.longYearDateFormatter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Screens nothing in the app starts, opened by explicit intent: the legacy first use and the legacy sign-up chooser. */
class LegacyFirstUseTest : AppTest() {

    /**
     * Starts the screen with an explicit intent on the application context.
     */
    private fun open(type: Class<out Activity>): Activity = start(Intent(RuntimeEnvironment.getApplication(), type))

    /** The legacy one-page add-child form, sent to the server for sample milestones. */
    private fun addChildOnLegacyForm(name: String, monthsOld: Int): Activity {
        // The form takes a name and a birth date, and submitting it moves to the next screen,
        // which is returned.
        val form = open(FirstUseAddChildActivity::class.java)
        form.type(R.id.child_name, name)
        // The birth date is typed in the same long-year format the form parses; 15 months gives a
        // date 15 months before today.
        form.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().minusMonths(monthsOld).toDate()))
        form.tap(R.id.submit_button)
        return next(form)
    }

    @Test
    fun legacyWelcomeRunsItsIntroPagesIntoAddChild() {
        val welcome = open(FirstUseActivity::class.java)
        welcome.tap(R.id.get_started_button)
        val intro = next(welcome)
        assertEquals(FirstUseIntroScreensActivity::class.java, intro.javaClass)
        // Three pages: the first on arrival, two more on Next, then the simplified add-child screen.
        repeat(2) { intro.tap(R.id.next_button) }
        assertNull(shadowOf(intro).peekNextStartedActivity())
        intro.tap(R.id.next_button)
        // A third tap leaves the intro for the simplified add-child screen and finishes the intro.
        assertEquals(FirstUseSimplifiedAddChildPart1Activity::class.java, next(intro).javaClass)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun legacyAddChildFormGetsSampleMilestonesForTheAge() {
        val milestones = addChildOnLegacyForm("Rio", monthsOld = 15)
        assertEquals(FirstUseSampleMilestonesActivity::class.java, milestones.javaClass)
        // The visible texts are passed as the failure message, so a wrong age bucket shows what
        // was listed instead.
        assertTrue(visibleTexts(milestones).toString(), visibleTexts(milestones).contains("Says several single words"))
    }

    @Test
    fun legacySignUpChooserCreatesTheAccountByEmail() {
        // The legacy form is filled first; the check at the end shows that the child entered there
        // is attached to the account created next.
        addChildOnLegacyForm("Sol", monthsOld = 5)
        val chooser = open(CreateAccountActivity::class.java)
        chooser.tap(R.id.sign_up_with_email)
        val signUp = next(chooser)
        assertEquals(SignUpWithEmailActivity::class.java, signUp.javaClass)
        signUp.type(R.id.name, "Ana Parent")
        signUp.type(R.id.email, "legacy${System.nanoTime()}@example.com")
        signUp.type(R.id.password, "secret123")
        signUp.tap(R.id.submit_button)
        assertEquals(MainActivity::class.java, next(signUp).javaClass)
        val uid = createDefaultProfileManager(RuntimeEnvironment.getApplication()).userProfile!!.userID
        // Read under the state lock because the backend updates the same state from its own
        // thread.
        assertTrue(synchronized(backend.state) { backend.state.childrenOf(uid).any { it.firstName == "Sol" } })
    }

    @Test
    fun legacySignUpChooserOffersLogInAndFacebook() {
        // Sets up a Facebook account the server has not seen, so the Facebook tap signs up a new
        // user.
        facebookAccountNewToServer()
        addChildOnLegacyForm("Tea", monthsOld = 30)
        val chooser = open(CreateAccountActivity::class.java)
        // The chooser stays open after starting the log-in screen, so the Facebook button is
        // tapped on the same chooser next.
        chooser.tap(R.id.already_have_account)
        assertEquals(LoginActivity::class.java, next(chooser).javaClass)
        chooser.tap(R.id.sign_up_with_facebook)
        assertEquals(MainActivity::class.java, next(chooser).javaClass)
        val uid = createDefaultProfileManager(RuntimeEnvironment.getApplication()).userProfile!!.userID
        // The child from the legacy form must belong to the account created through Facebook.
        assertTrue(synchronized(backend.state) { backend.state.childrenOf(uid).any { it.firstName == "Tea" } })
    }
}
