/*
 * Runs the first-use flows under Robolectric against the test server. These cover the welcome
 * screen and its messages, the onboarding steps for a child's name and birth date, invitations
 * from another user, account creation by email or Facebook, logging in by email or Facebook, and
 * password reset. Most tests start at welcome, move through screens with next, and then check both
 * what the app shows and what backend.state holds. Server state is read and written inside
 * synchronized(backend.state), the lock the app's requests are served under. freshInstall resets
 * the device side while keeping the server's accounts, which the login tests need.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.backend.Child
import com.valnotro.backend.Invite
import com.valnotro.backend.User
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.firstuse.FirstUseAcceptInviteActivity
import com.valnotro.playfully.firstuse.FirstUseSampleMilestonesActivity
import com.valnotro.playfully.firstusesimplified.EXTRA_FIRST_USE_MESSAGE
import com.valnotro.playfully.firstusesimplified.EXTRA_FIRST_USE_MESSAGE_TITLE
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedIntroScreenActivity
import com.valnotro.playfully.registration.FirstUseCreateAccountActivity
import com.valnotro.playfully.registration.LoginActivity
import com.valnotro.utilities.longYearDateFormatter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Onboarding and sign-in: welcome, onboarding, invited new user, create account (by email
 * in OnboardingTest), log in with email, log in with Facebook, reset password.
 */
class FirstUseTest : AppTest() {

    /** The welcome screen: the one the app opens on for [link], opened outside it, or started alone. */
    private fun welcome(link: String? = null, configure: Intent.() -> Unit = {}): Activity =
        if (link != null) next(openLink(Uri.parse(link)))
        else start(Intent(RuntimeEnvironment.getApplication(), FirstUseSimplifiedActivity::class.java).apply(configure))

    /**
     * Formats the date that many months before today with the formatter the birth date field uses;
     * a negative value would give a future date.
     */
    private fun date(monthsAgo: Int): String = longYearDateFormatter.format(LocalDate().minusMonths(monthsAgo).toDate())

    /**
     * Fills the three account fields; the default password is long enough to pass the length check
     * tested further down.
     */
    private fun Activity.fillAccount(email: String, password: String = "secret123") {
        type(R.id.name, "Ana Parent")
        type(R.id.email, email)
        type(R.id.password, password)
    }

    /**
     * peek reads without removing, so true means the screen has started nothing since the last
     * intent was taken.
     */
    private fun nothingStarted(activity: Activity) = shadowOf(activity).peekNextStartedActivity() == null

    /** Taps a button of the alert on screen and lets its handler run. */
    private fun tapAlert(button: Int) {
        // Acts on the alert Robolectric recorded last, which the tests rely on being the one on
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        waitFor { true }
    }

    /**
     * nanoTime makes each address new, so a sign-up never meets an account left by an earlier test
     * on the same server.
     */
    private fun email() = "parent${System.nanoTime()}@example.com"

    /** The server's id of the user the app has signed in. */
    private fun signedInUserId(): String = createDefaultProfileManager(RuntimeEnvironment.getApplication()).userProfile!!.userID

    // ---------------------------------------------------------------- welcome

    @Test
    fun welcomeLeadsToGetStartedAndToLogIn() {
        val screen = welcome()
        screen.tap(R.id.get_started_button)
        assertEquals(FirstUseSimplifiedIntroScreenActivity::class.java, next(screen).javaClass)
        val again = welcome()
        again.tap(R.id.login_button)
        assertEquals(LoginActivity::class.java, next(again).javaClass)
    }

    @Test
    fun aMessageForTheWelcomeScreenShowsAsAnAlertWithItsTitleOrOops() {
        // Both the message and its title come from intent extras on the screen's starting intent.
        val titled = welcome { putExtra(EXTRA_FIRST_USE_MESSAGE, "Your account was removed."); putExtra(EXTRA_FIRST_USE_MESSAGE_TITLE, "Signed out") }
        assertTrue(visibleTexts(titled).containsAll(listOf("Signed out", "Your account was removed.")))
        // The alert is dismissed before the next welcome screen starts, so the check below sees
        // only the new alert.
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        // With no title extra, the alert falls back to Oops!.
        val untitled = welcome { putExtra(EXTRA_FIRST_USE_MESSAGE, "Please sign up again.") }
        assertTrue(visibleTexts(untitled).containsAll(listOf("Oops!", "Please sign up again.")))
    }

    @Test
    fun branchAttributionOfTheLaunchingLinkReachesTheServerOnceSignedUp() {
        // The tilde-prefixed parameters carry the attribution; the checks below read them back
        // without the tilde.
        val screen = welcome("playfully://open?~campaign=spring&~channel=email&~feature=ads")
        // addChild goes through onboarding for the child and returns the sample milestones screen,
        // whose next button leads to account creation.
        val createAccount = next(addChild(screen, "Ada", date(10)).also { it.tap(R.id.next_button) })
        createAccount.fillAccount(email())
        createAccount.tap(R.id.next_button)
        assertEquals(MainActivity::class.java, next(createAccount).javaClass)
        // Read once MainActivity has opened, by which point the sign-up has finished and a user is
        // signed in.
        val uid = signedInUserId()
        // The app-context report waited for the token and then went out with the link's params.
        assertTrue(waitFor { synchronized(backend.state) { backend.state.appContexts[uid]?.isNotEmpty() == true } })
        // Only the first report for the user is checked.
        val report = synchronized(backend.state) { backend.state.appContexts[uid]!!.first() }
        assertEquals("spring", report.get("campaign").asString)
        assertEquals("email", report.get("channel").asString)
        // The new account carries the same attribution.
        assertEquals("spring", synchronized(backend.state) { backend.state.users[uid]!!.signUp!!.get("campaign").asString })
    }

    // ---------------------------------------------------------------- onboarding

    @Test
    fun preemieOnboardingShowsSampleMilestonesForTheCorrectedAgeThenTheCreateAccountPage() {
        // Born 7 months ago, due 4 months ago: the milestones are those of a 4-month-old.
        val milestones = addChild(welcome(), "Leo", date(7), due = date(4))
        assertEquals(FirstUseSampleMilestonesActivity::class.java, milestones.javaClass)
        val texts = visibleTexts(milestones)
        // One milestone for younger babies is shown and one for older babies is left out, which
        // places the age between them.
        assertTrue(texts.toString(), texts.contains("Coos and makes gurgling sounds"))
        assertFalse(texts.toString(), texts.contains("Babbles chains of sounds like \"mamama\""))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        assertEquals(FirstUseCreateAccountActivity::class.java, createAccount.javaClass)
        // The account screen's prompt names the child from onboarding.
        assertTrue(visibleTexts(createAccount).contains("Create an account to save Leo's profile."))
    }

    @Test
    fun anEmptyChildNameIsRefused() {
        val screen = welcome()
        screen.tap(R.id.get_started_button)
        val intro = next(screen)
        intro.tap(R.id.next_button)
        val nameAndGender = next(intro)
        // Next is tapped without typing a name.
        nameAndGender.tap(R.id.next_button)
        assertTrue(visibleTexts(nameAndGender).contains("Please enter your child's name."))
        // No screen was started, so the flow stays on the name step.
        assertTrue(nothingStarted(nameAndGender))
    }

    @Test
    fun aFutureBirthDateAsksForConfirmationFirst() {
        val screen = welcome()
        screen.tap(R.id.get_started_button)
        val intro = next(screen)
        intro.tap(R.id.next_button)
        val nameAndGender = next(intro)
        nameAndGender.type(R.id.child_name, "Bea")
        nameAndGender.tap(R.id.next_button)
        val birthdate = next(nameAndGender)
        // Twenty days ahead is always in the future, whenever the test runs.
        birthdate.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().plusDays(20).toDate()))
        birthdate.tap(R.id.next_button)
        assertTrue(visibleTexts(birthdate).contains("This birthdate is in the future. Is your baby on the way?"))
        // Answering no keeps the birth date screen open and starts nothing.
        tapAlert(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(nothingStarted(birthdate))
    }

    // ---------------------------------------------------------------- invited new user

    /** An invite from another user for their child [childName], addressed to [email], as the server holds it. */
    private fun inviteOnServer(childName: String, email: String): Invite = synchronized(backend.state) {
        // All writes happen under the same lock the assertions use.
        val state = backend.state
        // The inviter gets a fresh id from the server's counter and a unique address, so repeated
        // runs don't clash.
        val inviter = User(state.newId("u")).apply { firstName = "Olga"; lastName = "Inviter"; this.email = "olga${System.nanoTime()}@example.com" }
        state.users[inviter.id] = inviter
        // The child belongs to the inviter and is nine months old; its birthday takes a java.time
        // date, while the app-side code here uses Joda's LocalDate.
        val child = Child(state.newId("c"), inviter.id).apply { firstName = childName; birthday = java.time.LocalDate.now().minusMonths(9) }
        state.children[child.id] = child
        // The invite is stored under its own id and lists the child, which is how accepting it can
        // link the new user to that child.
        Invite(state.newId("i"), inviter.id, java.time.LocalDate.now()).apply {
            inviteeEmail = email; inviteeName = "Ana"; childIds.add(child.id); state.invites[id] = this
        }
    }

    /**
     * Uri.Builder encodes the names and the subject line; the accept screen shows that subject
     * line, as the test below checks.
     */
    private fun inviteLink(invite: Invite, childName: String) = Uri.Builder().scheme("playfully").authority("open")
        .appendQueryParameter("playfully_link_path", "/content/open/new_user_caregiver_invite")
        .appendQueryParameter("invite_id", invite.id)
        .appendQueryParameter("~channel", "email")
        .appendQueryParameter("~campaign", "caregiver_invite")
        .appendQueryParameter("pfl_subject_line", "Olga invited you to follow $childName")
        .appendQueryParameter("inviter_name", "Olga")
        .appendQueryParameter("invitee_name", "Ana")
        .appendQueryParameter("child_name", childName).build().toString()

    @Test
    fun anInvitedNewUserAcceptsAndIsLinkedToTheChild() {
        val email = email()
        val invite = inviteOnServer("Noa", email)
        // Because the app was opened from the invite link, Get Started goes to the accept screen
        // instead of the intro.
        val screen = welcome(inviteLink(invite, "Noa"))
        screen.tap(R.id.get_started_button)
        val acceptInvite = next(screen)
        assertEquals(FirstUseAcceptInviteActivity::class.java, acceptInvite.javaClass)
        assertTrue(visibleTexts(acceptInvite).contains("Olga invited you to follow Noa"))
        acceptInvite.tap(R.id.accept_button)
        val createAccount = next(acceptInvite)
        assertTrue(visibleTexts(createAccount).contains("Create an account to see Noa's activities."))
        createAccount.fillAccount(email)
        createAccount.tap(R.id.next_button)
        assertEquals(MainActivity::class.java, next(createAccount).javaClass)
        val uid = signedInUserId()
        synchronized(backend.state) {
            // The status is read from the invite object the server itself holds, so it is read
            // under the lock.
            assertEquals(101, invite.status)
            // Accepting adds the new user to the invited child's caregivers.
            assertTrue(uid in backend.state.children[invite.childIds[0]]!!.caregiverIds)
        }
    }

    @Test
    fun anInvitedNewUserDeclinesAndGoesOnToTheIntro() {
        val invite = inviteOnServer("Ivo", email())
        val screen = welcome(inviteLink(invite, "Ivo"))
        screen.tap(R.id.get_started_button)
        val acceptInvite = next(screen)
        // Declining asks first: the first positive tap confirms, and the second dismisses the
        // result message.
        acceptInvite.tap(R.id.decline_button)
        assertTrue(visibleTexts(acceptInvite).contains("Are you sure you want to decline this invite?"))
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        assertTrue(waitFor { visibleTexts(acceptInvite).contains("The invite has been declined.") })
        // Declining leaves the invite with a different status from the one accepting sets.
        assertEquals(102, synchronized(backend.state) { invite.status })
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        // After declining, the new user goes on to the usual intro.
        assertEquals(FirstUseSimplifiedIntroScreenActivity::class.java, next(acceptInvite).javaClass)
    }

    @Test
    fun signingUpWithAnInvitedEmailOffersTheInviteAndAcceptingLinksTheAccount() {
        val email = email()
        val invite = inviteOnServer("Zoe", email)
        // No link is used here: the invite is found through the email the account is created with.
        val milestones = addChild(welcome(), "Max", date(6))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        createAccount.fillAccount(email)
        createAccount.tap(R.id.next_button)
        // The accept screen comes after the account form because the address matches the invite.
        val acceptInvite = next(createAccount)
        assertEquals(FirstUseAcceptInviteActivity::class.java, acceptInvite.javaClass)
        // Here the inviter's full name comes from the server rather than from a link.
        assertTrue(visibleTexts(acceptInvite).contains("Olga Inviter invited you to follow Zoe"))
        acceptInvite.tap(R.id.accept_button)
        // The main screen is started from the account screen once the invite is accepted.
        assertEquals(MainActivity::class.java, next(createAccount).javaClass)
        synchronized(backend.state) {
            assertEquals(101, invite.status)
            // The server records which user accepted the invite.
            assertEquals(signedInUserId(), invite.acceptedInviteeId)
        }
    }

    @Test
    fun signingUpWithAnInvitedEmailAndDecliningCreatesTheOwnAccountAndChild() {
        val email = email()
        val invite = inviteOnServer("Uma", email)
        val milestones = addChild(welcome(), "Vic", date(6))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        createAccount.fillAccount(email)
        createAccount.tap(R.id.next_button)
        val acceptInvite = next(createAccount)
        acceptInvite.tap(R.id.decline_button)
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        assertTrue(waitFor { visibleTexts(acceptInvite).contains("The invite has been declined.") })
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java, next(createAccount).javaClass)
        synchronized(backend.state) {
            assertEquals(102, invite.status)
            // After declining, the user's own child from onboarding is created all the same.
            assertTrue(backend.state.childrenOf(signedInUserId()).any { it.firstName == "Vic" })
        }
    }

    // ---------------------------------------------------------------- create account

    /** Onboarding for [child] ended with Continue with Facebook; returns the screen it leads to. */
    private fun onboardWithFacebook(child: String, monthsOld: Int): Activity {
        val milestones = addChild(welcome(), child, date(monthsOld))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        // What this leads to depends on how the test has set up the Facebook account beforehand.
        createAccount.tap(R.id.sign_up_with_facebook)
        return next(createAccount)
    }

    @Test
    fun signingUpWithFacebookCreatesTheAccountAndChildOnTheServer() {
        // The Facebook account is unknown to the server, so this sign-up creates it.
        facebookAccountNewToServer()
        assertEquals(MainActivity::class.java, onboardWithFacebook("Fay", 14).javaClass)
        val uid = signedInUserId()
        synchronized(backend.state) {
            val user = backend.state.users[uid]!!
            assertEquals(1, user.provider)
            // The email comes from the Facebook account, since no form was filled in.
            assertEquals("facebook.user@facebook.example", user.email)
            assertTrue(backend.state.childrenOf(uid).any { it.firstName == "Fay" })
        }
    }

    @Test
    fun anUnpaidAccountOnboardingAgainSignsInWithItsChildAndAddsNone() {
        facebookAccountNewToServer()
        onboardWithFacebook("Ida", 9)
        // A fresh install signs the user out but keeps the account on the server, so the second
        // onboarding finds the existing Facebook account.
        freshInstall()
        val main = onboardWithFacebook("Jon", 4)
        // Only the first child exists: an unpaid account that already has a child does not gain
        // the child from the second onboarding.
        assertEquals(listOf("Ida"), onServer { backend.state.childrenOf(signedInUserId()).map { it.firstName } })
        // The main screen greets the existing child, not the one just onboarded.
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Ida") })
    }

    @Test
    fun aBadEmailOrAShortPasswordIsRefusedWithTheMessage() {
        val milestones = addChild(welcome(), "Gus", date(3))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        createAccount.fillAccount("not-an-email")
        createAccount.tap(R.id.next_button)
        assertTrue(waitFor { visibleTexts(createAccount).containsAll(listOf("Sign Up Failed", "The email address is badly formatted.")) })
        // The error alert is dismissed so the second attempt can be made on the same screen.
        tapAlert(AlertDialog.BUTTON_POSITIVE)
        // The fields are filled again with a valid address but a three-character password.
        createAccount.fillAccount(email(), password = "abc")
        createAccount.tap(R.id.next_button)
        // contains is used because the password message may be part of a longer text.
        assertTrue(waitFor { visibleTexts(createAccount).any { it.contains("Password should be at least 6 characters") } })
        assertTrue(nothingStarted(createAccount))
        // Nobody is signed in, so neither attempt created an account.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    // ---------------------------------------------------------------- log in, reset password

    /** The app installed afresh on the device: no saved state, nobody signed in; the accounts stay. */
    private fun freshInstall() {
        resetApp()
        // commit writes at once, so the cleared preferences are in place before the app is next
        // launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valnotro.playfully.prefs", 0).edit().clear().commit()
    }

    private fun loginScreen(): Activity {
        // With nobody signed in, the app opens on the welcome screen, whose login button leads to
        // the login screen.
        val screen = next(launchApp())
        screen.tap(R.id.login_button)
        return next(screen)
    }

    @Test
    fun anExistingUserLogsInWithEmailAndSeesTheirChild() {
        val email = email()
        // The account is made through the full sign-up, and the app is then reset so that the
        // login starts from nothing.
        signUp(childName = "Kai", email = email, password = "secret123")
        freshInstall()
        val login = loginScreen()
        login.type(R.id.email, email)
        login.type(R.id.password, "secret123")
        login.tap(R.id.submit_button)
        val main = next(login)
        assertEquals(MainActivity::class.java, main.javaClass)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Kai") })
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheMessage() {
        val email = email()
        signUp(email = email, password = "secret123")
        freshInstall()
        val login = loginScreen()
        login.type(R.id.email, email)
        // The password differs from the real one by a single character.
        login.type(R.id.password, "secret124")
        login.tap(R.id.submit_button)
        assertTrue(waitFor { visibleTexts(login).contains("Email address and password combination is invalid.") })
        assertTrue(nothingStarted(login))
    }

    @Test
    fun aFacebookUserLogsInWithFacebookAndSeesTheirChild() {
        onboardWithFacebook("Hal", 20)
        // The expected child is read from the server rather than assumed to be the one just
        // onboarded.
        val firstChild = synchronized(backend.state) { backend.state.childrenOf(signedInUserId()).first().firstName }
        freshInstall()
        val login = loginScreen()
        // No fields are typed: the Facebook login uses none.
        login.tap(R.id.login_with_facebook)
        val main = next(login)
        assertEquals(MainActivity::class.java, main.javaClass)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for $firstChild") })
    }

    @Test
    fun aPasswordResetIsRequestedForTheTypedEmailAndAnEmptyEmailIsRefused() {
        val email = email()
        signUp(email = email)
        freshInstall()
        val login = loginScreen()
        login.tap(R.id.forgot_password)
        // With the email field empty, the request is refused without being sent.
        assertTrue(visibleTexts(login).contains("Please fill in all fields."))
        login.type(R.id.email, "nobody${System.nanoTime()}@example.com")
        login.tap(R.id.forgot_password)
        // An address with no account gets its own message.
        assertTrue(waitFor { visibleTexts(login).contains("An account with this email address does not exist. Please create a new account.") })
        login.type(R.id.email, email)
        login.tap(R.id.forgot_password)
        assertTrue(waitFor { visibleTexts(login).contains("Password reset email sent. Check your email and try again.") })
    }
}
