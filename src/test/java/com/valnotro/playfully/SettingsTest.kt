package com.valnotro.playfully

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Helpers of the settings tests: reach Settings from the main screen, read and tap its list rows. */
abstract class SettingsAppTest : AppTest() {

    val base = "http://" + System.getProperty("playfully.api.host")

    private val resumed = LinkedHashSet<Activity>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { resumed.add(activity) }
        override fun onActivityPaused(activity: Activity) { resumed.remove(activity) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Android creates the manifest's content providers as the process starts (Robolectric creates none).
     * ProcessLifecycleOwner's initializer is one: through it the app learns that it came to the
     * foreground, and then fetches its app flags (the web page and store URLs).
     */
    @Before
    fun startProcess() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }

    /** The process lifecycle outlives the test: its screens leave the foreground, as when the user leaves the app. */
    @After
    fun leaveApp() {
        BillingClient.testPurchases = null
        for (a in resumed.toList().reversed()) {
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performPause")
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performStop",
                ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "leave"))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    fun openSettings(main: Activity): Activity {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        return next(main)
    }

    fun text(id: Int, vararg args: Any): String = org.robolectric.RuntimeEnvironment.getApplication().getString(id, *args)

    private fun list(activity: Activity): RecyclerView {
        fun find(v: View): RecyclerView? = when (v) {
            is RecyclerView -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    /** Scrolls the screen's list to each row in turn, as a person does, and collects the texts seen. */
    fun rowTexts(activity: Activity): List<String> {
        val texts = LinkedHashSet<String>()
        val list = list(activity)
        waitFor { true }
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            texts.addAll(visibleTexts(activity))
        }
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
            var v: View? = findText(list, text) ?: continue
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            v!!.performClick()
            return
        }
        throw AssertionError("no row \"$text\" in ${rowTexts(activity)}")
    }

    private fun findText(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Hands [child]'s result back to [parent], which started it for a result, as Android does when it finishes. */
    fun returnResult(parent: Activity, child: Activity) {
        assertTrue(waitFor { child.isFinishing })
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitFor { true }
    }

    /** The store answers the purchase flow on [paywall] with a purchase of the product chosen there. */
    fun buyOn(paywall: Activity) {
        BillingClient.testPurchases = object : BillingClient.TestPurchases {
            override fun purchaseFlow(skuDetails: SkuDetails) = listOf(Purchase(
                """{"productId":"${skuDetails.sku}","purchaseToken":"token-${System.nanoTime()}","purchaseState":1,"acknowledged":false}""", ""))
            override fun ownedPurchases(skuType: String): List<Purchase>? = null
        }
        assertTrue(waitFor { paywall.findViewById<View>(R.id.submit_button).isShown })
        paywall.tap(R.id.submit_button)
        assertTrue(waitFor { paywall.isFinishing })
    }

    /** The first names in the main screen's child picker. */
    fun pickerNames(main: Activity): List<String?> {
        val adapter = main.findViewById<AppCompatSpinner>(R.id.child_spinner_toolbar).adapter
        return (0 until adapter.count).mapNotNull { (adapter.getItem(it) as ChildSpinnerRowData).childProfile?.firstName }
    }

    fun uidOf(email: String) = backend.state.users.values.single { it.email == email }.id
}

class SettingsTest : SettingsAppTest() {

    @Test
    fun settingsListsProfileChildrenSharingAndAccountRows() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        val rows = rowTexts(settings)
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
        buyOn(next(settings))
        assertTrue(waitFor { rowTexts(settings).contains("Cancel") })
        tapRow(settings, "Cancel")
        val store = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("$base/content/page/subscriptions", store.dataString)
    }
}
