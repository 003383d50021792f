package com.valnotro.playfully

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.iid.FirebaseInstanceId
import com.valnotro.backend.Child
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * Android tells the app it came back to the foreground through ProcessLifecycleOwner. Its
 * initializer is a content provider in the manifest, which Android creates when the process starts;
 * Robolectric creates no content providers, so [startProcess] does it before the first screen.
 */
abstract class ProcessLifecycleTest : MainScreenTest() {

    private val resumed = LinkedHashSet<Activity>()

    fun startProcess() {
        dbg("before")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        dbg("after")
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

    /** The user leaves the app: every open screen is paused and stopped, and a second passes. */
    fun leaveApp() {
        for (a in resumed.toList()) {
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performPause")
            ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, a, "performStop",
                ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "home"))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The user comes back to [screen], the one left on top. */
    fun returnTo(screen: Activity) {
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, screen, "performRestart",
            ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, screen, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "back"))
    }

    fun dbg(tag: String) {
        val o = androidx.lifecycle.ProcessLifecycleOwner.get()
        val f = { n: String -> androidx.lifecycle.ProcessLifecycleOwner::class.java.getDeclaredField(n).apply { isAccessible = true }.get(o) }
        println("\nPROBE $tag first=${appPrefs.firstUseComplete} same=${appPrefs === ValnoTro.prefs} started=${f("mStartedCounter")} resumed=${f("mResumedCounter")} pause=${f("mPauseSent")} stop=${f("mStopSent")} state=${o.lifecycle.currentState} flags=${createDefaultAppFlagsManager(RuntimeEnvironment.getApplication()).appFlags?.shareMessage} req=${com.valnotro.controllers.AppFlagsManager::class.java.getDeclaredField("appFlagsRequest").apply { isAccessible = true }.get(createDefaultAppFlagsManager(RuntimeEnvironment.getApplication()))} obs=${(androidx.lifecycle.LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }.get(o.lifecycle) as androidx.arch.core.internal.FastSafeIterableMap<*, *>).size()}")
    }

    fun pushToken(): String = FirebaseInstanceId.getInstance().instanceId.result!!.token
}

class ForegroundTest : ProcessLifecycleTest() {

    private fun appFlags() = createDefaultAppFlagsManager(RuntimeEnvironment.getApplication()).appFlags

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
        startProcess()
        val main = signUp(childName = "Mia", monthsOld = 8)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Mia") })
        val uid = uid()
        assertNull(backend.state.pushTokens[uid])
        leaveApp()

        // While the app is away: a second child on the account, a subscription owned in the store,
        // new flags on the server.
        synchronized(backend.state) {
            val leo = Child(backend.state.newId("c"), uid)
            leo.firstName = "Leo"
            leo.birthday = java.time.LocalDate.now().minusMonths(20)
            backend.state.children[leo.id] = leo
        }
        BillingClient.testPurchases = object : BillingClient.TestPurchases {
            override fun purchaseFlow(skuDetails: SkuDetails): List<Purchase>? = null
            override fun ownedPurchases(skuType: String): List<Purchase> = if (skuType != BillingClient.SkuType.SUBS) emptyList()
                else listOf(Purchase("""{"productId":"premium_monthly","purchaseToken":"owned-$uid","acknowledged":true}""", "sig"))
        }
        withShareMessage("Come and play") {
            dbg("left")
            returnTo(main)
            dbg("returned")
            assertTrue(waitFor { appFlags()?.shareMessage == "Come and play" })
        }

        // The child picker follows the refreshed profile; the purchase and the push token reach the server.
        assertTrue(waitFor { picker(main).adapter.count == 3 })
        assertEquals(listOf("Leo", "Mia"), (0 until 2).map { (picker(main).adapter.getItem(it) as ChildSpinnerRowData).childProfile!!.firstName })
        assertTrue(waitFor { backend.state.users[uid]!!.purchases.containsKey("owned-$uid") })
        assertTrue(waitFor { createDefaultProfileManager(main).userProfile?.accountExpired == false })
        assertTrue(waitFor { backend.state.pushTokens[uid]?.get(pushToken()) == "release" })
    }

    @Test
    fun theFlagsAreRefreshedAlsoBeforeOnboardingEnds() {
        startProcess()
        val welcome = next(launchApp())
        assertTrue(waitFor { appFlags() != null })
        leaveApp()
        withShareMessage("Hello again") {
            returnTo(welcome)
            assertTrue(waitFor { appFlags()?.shareMessage == "Hello again" })
        }
    }
}
