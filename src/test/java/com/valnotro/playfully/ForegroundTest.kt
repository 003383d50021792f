/*
 * Tests that bringing the app back to the foreground makes it fetch its flags, profile, store
 * purchases and push token again. ProcessLifecycleTest keeps track of which screens are resumed.
 * Its leaveApp drives those screens through pause, stop and state saving, and returnTo brings one
 * back. Each test leaves the app, changes what the in-process backend or the store double holds,
 * comes back, and then polls with waitFor until the screen or the server shows the change. Content
 * that a test edits is put back in finally blocks, because the backend content is shared by later
 * tests.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.valnotro.backend.Child
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * Android tells the app it came back to the foreground through ProcessLifecycleOwner (started for
 * each test by [AppTest.startProcess]); these tests leave the app and come back as a user does.
 */
abstract class ProcessLifecycleTest : MainScreenTest() {

    /**
     * Holds the screens that are resumed now: an activity is added on resume and removed on pause,
     * and the set ignores duplicates.
     */
    private val resumed = LinkedHashSet<Activity>()

    /**
     * Registered before the test launches anything, so every activity it starts is seen resuming.
     */
    @Before
    fun trackResumedScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed.add(activity) }
            override fun onActivityPaused(activity: Activity) { resumed.remove(activity) }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The user leaves the app: every open screen is paused, stopped and has its state saved, and a second passes. */
    fun leaveApp() {
        // Iterates over a copy, because performPause fires onActivityPaused, which removes the
        // activity from the set being walked.
        for (a in resumed.toList()) {
            // Pause, stop and save state run in the order the framework uses when a visible screen
            // goes to the background.
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performPause")
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performStop",
                ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "home"))
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performSaveInstanceState",
                ClassParameter.from(Bundle::class.java, Bundle()))
        }
        // ProcessLifecycleOwner reports the app as stopped only after a short delay, so a second
        // of main-looper time lets that report and other delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The user comes back to [screen], the one left on top. */
    fun returnTo(screen: Activity) {
        // Restart comes before resume, as it does when a stopped screen is brought back.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, screen, "performRestart",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, screen, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))
    }

    /**
     * Reads the token from the instance-id task; the !! assumes the task already has a result.
     */
    fun pushToken(): String = FirebaseInstanceId.getInstance().instanceId.result!!.token
}

class ForegroundTest : ProcessLifecycleTest() {

    /**
     * Called inside waitFor polls, and each call creates a new manager over the application.
     */
    private fun appFlags() = createDefaultAppFlagsManager(RuntimeEnvironment.getApplication()).appFlags

    /**
     * Sets share_message in the served app flags only while run executes, then puts the old value
     * back even if an assertion inside throws.
     */
    private fun <T> withShareMessage(text: String, run: () -> T): T {
        val flags = backend.content.data.getAsJsonObject("app_flags")
        val before = flags.get("share_message")
        flags.addProperty("share_message", text)
        try {
            return run()
        } finally {
            flags.add("share_message", before)
        }
    }

    @Test
    fun returningToTheAppRefreshesFlagsProfilePurchasesAndPushToken() {
        // An 8-month-old child; the feed headline confirms that sign-up finished before the app is
        // left.
        val main = signUp(childName = "Mia", monthsOld = 8)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Mia") })
        val uid = uid()
        // No push token is on the server yet, so the one checked at the end must come from the
        // return to the foreground.
        assertNull(onServer { backend.state.pushTokens[uid] })
        leaveApp()

        // While the app is away: a second child on the account, no more video classes for it, a
        // subscription owned in the store, new flags on the server.
        synchronized(backend.state) {
            // Written under the state lock because the backend reads the same maps from its own
            // thread.
            val leo = Child(backend.state.newId("c"), uid)
            leo.firstName = "Leo"
            leo.birthday = java.time.LocalDate.now().minusMonths(20)
            backend.state.children[leo.id] = leo
        }
        // The store owns one subscription and nothing else. Its token, owned-<uid>, is what the
        // server is checked for below. MainScreenTest's @After clears this double.
        BillingClient.testPurchases = object : BillingClient.TestPurchases {
            override fun purchaseFlow(skuDetails: SkuDetails): List<Purchase>? = null
            override fun ownedPurchases(skuType: String): List<Purchase> = if (skuType != BillingClient.SkuType.SUBS) emptyList()
                else listOf(Purchase("""{"productId":"premium_monthly","purchaseToken":"owned-$uid","acknowledged":true}""", "sig"))
        }
        val newUser = backend.content.data.getAsJsonObject("new_user")
        // Put back in the finally below, since other tests sign up expecting the Classes tab.
        newUser.addProperty("can_see_classes_tab", false)
        try {
            withShareMessage("Come and play") {
                returnTo(main)
                assertTrue(waitFor { appFlags()?.shareMessage == "Come and play" })
            }
            // The main screen follows the refreshed profile: no Classes tab, both children in the picker.
            assertTrue(waitFor { main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.classes_tab) == null })
        } finally {
            newUser.addProperty("can_see_classes_tab", true)
        }
        // Three rows means the two children plus the add-child row; with one child the count is 2.
        assertTrue(waitFor { picker(main).adapter.count == 3 })
        // Only the first two rows are children; the test expects Leo, then Mia.
        assertEquals(listOf("Leo", "Mia"), (0 until 2).map { (picker(main).adapter.getItem(it) as ChildSpinnerRowData).childProfile!!.firstName })
        assertTrue(waitFor { onServer { backend.state.users[uid]!!.purchases.containsKey("owned-$uid") } })
        // The profile must come back unexpired once the owned subscription is on the server.
        assertTrue(waitFor { createDefaultProfileManager(main).userProfile?.accountExpired == false })
        assertTrue(waitFor { onServer { backend.state.pushTokens[uid]?.get(pushToken()) == "release" } })
    }

    @Test
    fun aChildTheServerHoldsWithoutABirthDateStillShowsInSettings() {
        val main = feedOf("Mia")
        leaveApp()
        // Clears the birthday on the server while the app is away; single fails unless the user
        // has exactly one child.
        onServer { backend.state.children.values.single { it.ownerId == uid() }.birthday = null }
        returnTo(main)
        assertTrue(waitFor { createDefaultProfileManager(main).currentChildProfile?.birthdate == null })
        // Settings must still list the child even though the child has no birth date.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = next(main)
        assertTrue(rowTexts(settings, R.id.settings_list).contains("Mia"))
    }

    @Test
    fun theFlagsAreRefreshedAlsoBeforeOnboardingEnds() {
        // The screen after launch, before any account exists, so the flags are fetched without a
        // signed-in user.
        val welcome = next(launchApp())
        assertTrue(waitFor { appFlags() != null })
        leaveApp()
        withShareMessage("Hello again") {
            returnTo(welcome)
            assertTrue(waitFor { appFlags()?.shareMessage == "Hello again" })
        }
    }
}
