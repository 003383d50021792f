/*
 * Drives the settings screen under Robolectric the way a person does. SettingsAppTest opens
 * Settings from the main screen's menu and finds the screen's list by walking its view tree. It
 * then scrolls that list position by position to read or tap rows, because a row's texts are only
 * found while that row is shown. SettingsTest builds on these helpers: each test signs a user up
 * first, then checks the listed rows, logging out, the help pages in the web view and the store
 * link for the subscription. Between steps the helpers call waitFor before reading the screen.
 */
package com.valnotro.playfully

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.settings.AddOrEditChildActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.longYearDateFormatter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Helpers of the settings tests: reach Settings from the main screen, read and tap its list rows. */
abstract class SettingsAppTest : MainScreenTest() {

    /**
     * The prefix the tests expect in loaded URLs, built from the system property
     * playfully.api.host.
     */
    val base = "http://" + System.getProperty("playfully.api.host")

    fun openSettings(main: Activity): Activity {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        return next(main)
    }

    /**
     * Reads the string from the application rather than an activity, so assertions can compare it
     * with what the screen shows.
     */
    fun text(id: Int, vararg args: Any): String = org.robolectric.RuntimeEnvironment.getApplication().getString(id, *args)

    private fun list(activity: Activity): RecyclerView {
        // Depth-first, children in index order, so the first RecyclerView met wins; the !! below
        // fails on a screen with none.
        fun find(v: View): RecyclerView? = when (v) {
            is RecyclerView -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    /** Scrolls the screen's list to each row in turn, as a person does, and collects the texts seen. */
    fun rowTexts(activity: Activity): List<String> {
        // Neighbouring scroll positions show some of the same rows again; the set keeps the
        // first-seen order and drops the repeats.
        val texts = LinkedHashSet<String>()
        val list = list(activity)
        waitFor { true }
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            texts.addAll(visibleTexts(activity))
        }
        // Scrolls back to the top so that a later read or tap starts from the same position.
        list.scrollToPosition(0)
        return texts.toList()
    }

    /** Scrolls to the row showing [text] and taps it (the view that handles the tap). */
    fun tapRow(activity: Activity, text: String) {
        val list = list(activity)
        waitFor { true }
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            // When the text is not on screen at this position, the loop scrolls on to the next
            // one.
            var v: View? = findText(list, text) ?: continue
            // The matched view is usually a label; this climbs to the nearest ancestor with a
            // click listener, since that view handles the tap.
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            v!!.performClick()
            return
        }
        // The message lists the rows that were found, read again through rowTexts.
        throw AssertionError("no row \"$text\" in ${rowTexts(activity)}")
    }

    /** Hands [child]'s result back to [parent], which started it for a result, as Android does when it finishes. */
    fun returnResult(parent: Activity, child: Activity) {
        assertTrue(waitFor { child.isFinishing })
        // The child's intent, result code and result data are handed to the parent by hand, and
        // only once the child is finishing.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitFor { true }
    }

    /** The first names in the main screen's child picker. */
    fun pickerNames(main: Activity): List<String?> {
        val adapter = picker(main).adapter
        // Rows without a child profile or a first name are dropped, so the list holds only names.
        return (0 until adapter.count).mapNotNull { (adapter.getItem(it) as ChildSpinnerRowData).childProfile?.firstName }
    }

    /**
     * single fails when no user, or more than one user, has this email.
     */
    fun uidOf(email: String) = onServer { backend.state.users.values.single { it.email == email }.id }

    /** Adds a child from Settings once the user has bought premium on the paywall that the add-child row leads to. */
    fun buyAndAddChild(settings: Activity, name: String, monthsOld: Int): Activity {
        tapRow(settings, "Add Child")
        // The first tap on Add Child reaches the paywall; once the trial starts, the second tap
        // opens the add-child screen.
        startTrial(next(settings))
        tapRow(settings, "Add Child")
        val add = next(settings)
        assertEquals(AddOrEditChildActivity::class.java, add.javaClass)
        add.type(R.id.child_name, name)
        // Types the birthdate as the date monthsOld months before today, in the long-year format;
        // for 8, that is today minus eight months.
        add.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().minusMonths(monthsOld).toDate()))
        add.tap(R.id.submit_button)
        assertTrue(waitFor { add.isFinishing })
        return add
    }
}

class SettingsTest : SettingsAppTest() {

    @Test
    fun settingsListsProfileChildrenSharingAndAccountRows() {
        // nanoTime makes the email different on each run, so the sign-up never meets an account
        // that already exists.
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        val rows = rowTexts(settings)
        // The message shows every row that was read when one is missing.
        assertTrue(rows.toString(), rows.containsAll(listOf(
            "Free, Limited Access", "Upgrade to premium", "USE PROMO CODE", "Ana Parent", email, "Mia", "Currently selected", "Add Child",
            "Add a caregiver", "Invite friends", "Activate partner content", "Log out", "Delete account",
            "Contact us", "Meet our team", "Terms and privacy")))
    }

    @Test
    fun logOutReturnsToTheWelcomeScreenWithEverythingSignedOut() {
        val settings = openSettings(signUp())
        tapRow(settings, "Log out")
        val welcome = next(settings)
        assertEquals(FirstUseSimplifiedActivity::class.java, welcome.javaClass)
        assertTrue(waitFor { visibleTexts(welcome).contains(text(R.string.log_back_in_message)) })
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(appPrefs.firstUseComplete)
        assertNull(appPrefs.getUserProfile())
        // Starting the app again leads to the welcome screen, not to the main screen.
        assertEquals(FirstUseSimplifiedActivity::class.java, next(launchApp()).javaClass)
    }

    @Test
    fun helpPagesOpenInTheWebView() {
        val settings = openSettings(signUp())
        // Each help row is paired with the page name that ends its URL, for example "Contact us"
        // with base/content/page/contact.
        for ((row, page) in listOf("Contact us" to "contact", "Terms and privacy" to "terms", "Meet our team" to "about")) {
            tapRow(settings, row)
            val web = next(settings) as AppCompatActivity
            assertEquals(WebViewActivity::class.java, web.javaClass)
            assertEquals(row, web.supportActionBar!!.title)
            assertEquals("$base/content/page/$page", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun manageSubscriptionOpensTheStorePageTheAppFlagsName() {
        val settings = openSettings(signUp())
        tapRow(settings, "Upgrade to premium")
        startTrial(next(settings))
        // Once the trial has started, the list gains a Cancel row; the test polls because the list
        // updates after the trial screen.
        assertTrue(waitFor { rowTexts(settings).contains("Cancel") })
        tapRow(settings, "Cancel")
        // The store page is opened as an ACTION_VIEW intent, which the test reads from the started
        // intents rather than as a new screen.
        val store = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("$base/content/page/subscriptions", store.dataString)
    }
}
