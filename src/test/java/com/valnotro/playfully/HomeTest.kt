package com.valnotro.playfully

import android.app.Activity
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedFragment
import com.valnotro.playfully.datasources.getOrCreateMilestoneDataSource
import com.valnotro.playfully.datasources.getOrCreateMomentsDataSource
import com.valnotro.playfully.datasources.getOrCreateVideoClassDataSource
import com.valnotro.playfully.milestonesfeed.MilestonesFeedFragment
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.recentactivities.RecentActivitiesActivity
import com.valnotro.playfully.settings.AddOrEditChildActivity
import com.valnotro.playfully.settings.SettingsActivity
import com.valnotro.playfully.views.BadgeCountDrawable
import com.valnotro.utilities.longYearDateFormatter
import java.net.HttpURLConnection
import java.net.URL
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers of the main-screen tests: lists, rows, the server's view of the user, a store purchase. */
abstract class MainScreenTest : AppTest() {

    @After
    fun noStorePurchases() {
        BillingClient.testPurchases = null
    }

    /** Signs up with a child of [monthsOld] months and waits for the child's activities feed. */
    fun feedOf(name: String, monthsOld: Int = 1): Activity {
        val main = signUp(childName = name, monthsOld = monthsOld)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for $name") })
        return main
    }

    fun list(activity: Activity, id: Int): RecyclerView {
        assertTrue(waitFor { activity.findViewById<RecyclerView>(id)?.adapter != null })
        return activity.findViewById(id)
    }

    /** Lets [seconds] pass on the main looper's clock (for what the app posts with a delay). */
    fun pass(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))

    /** Scrolls [listId] row by row, as a person does, and collects the texts seen. */
    fun rowTexts(activity: Activity, listId: Int): List<String> {
        val list = list(activity, listId)
        val texts = LinkedHashSet<String>()
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            texts.addAll(visibleTexts(activity))
        }
        list.scrollToPosition(0)
        waitFor { true }
        return texts.toList()
    }

    /** Scrolls [listId] to the row that shows [text] and returns that row's view. */
    fun row(activity: Activity, listId: Int, text: String): View {
        val list = list(activity, listId)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            for (c in 0 until list.childCount) {
                if (findText(list.getChildAt(c), text) != null) return list.getChildAt(c)
            }
        }
        throw AssertionError("no row \"$text\" in ${rowTexts(activity, listId)}")
    }

    /** Taps a row as a person does: the outermost view of it that handles taps. */
    fun View.tapRow() {
        val queue = ArrayDeque(listOf(this))
        while (queue.isNotEmpty()) {
            val v = queue.removeFirst()
            if (v.hasOnClickListeners()) { v.performClick(); return }
            if (v is ViewGroup) (0 until v.childCount).forEach { queue.add(v.getChildAt(it)) }
        }
        throw AssertionError("nothing to tap in the row")
    }

    fun findText(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** A GET to the backend as the signed-in user, to compare the screen with what the server holds. */
    fun serverGet(path: String): JsonObject {
        val uid = uid()
        val c = URL("http://" + System.getProperty("playfully.api.host") + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer idtoken.$uid.0")
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** The signed-in user's id, which the server knows the user by. */
    fun uid(): String = createDefaultProfileManager(RuntimeEnvironment.getApplication()).userProfile!!.userID

    fun childIds(): List<String> =
        onServer { backend.state.childrenOf(uid()).map { it.id } }

    /** The store hands over whatever product the paywall asks for. */
    fun storeSellsEverything() {
        BillingClient.testPurchases = object : BillingClient.TestPurchases {
            override fun purchaseFlow(skuDetails: SkuDetails): List<Purchase> = listOf(Purchase(
                """{"productId":"${skuDetails.sku}","purchaseToken":"token-${System.nanoTime()}","acknowledged":false}""", "signature"))

            override fun ownedPurchases(skuType: String): List<Purchase>? = null
        }
    }

    /** Buys the free-trial product on the free-trial paywall and waits until the server has it. */
    fun startTrial(paywall: Activity) {
        storeSellsEverything()
        val uid = uid()
        assertTrue(waitFor { paywall.findViewById<View>(R.id.submit_button).isShown })
        paywall.tap(R.id.submit_button)
        assertTrue(waitFor { paywall.isFinishing && onServer { backend.state.users[uid]!!.purchases.isNotEmpty() } })
    }

    fun picker(main: Activity): Spinner = main.findViewById(R.id.child_spinner_toolbar)

    /** Picks the picker row at [position] as a person does, by selecting it. */
    fun pick(main: Activity, position: Int) {
        picker(main).setSelection(position)
        waitFor { true }
    }
}

class HomeTest : MainScreenTest() {

    @Test
    fun homeShowsTabsChildPickerAndToolbarMenu() {
        val main = signUp(childName = "Mia", monthsOld = 8) as MainActivity
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        assertEquals(listOf("Activities", "Catalog", "Classes", "Milestones", "Moments"),
            (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        // The picker shows the current child and offers to add one.
        assertEquals("Mia", (picker(main).selectedView as ViewGroup).let { v -> visibleTextsOf(v).single() })
        assertEquals(2, picker(main).adapter.count)

        // Each tab shows its feed; the recent-activities button belongs to the Activities tab.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.milestones_tab
        waitFor { true }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MilestonesFeedFragment)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.activities_tab
        assertTrue(waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivitiesFeedFragment })

        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java, next(main).javaClass)
    }

    private fun visibleTextsOf(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()).filter { it.isNotBlank() && v.isShown }
        else if (v is ViewGroup) (0 until v.childCount).flatMap { visibleTextsOf(v.getChildAt(it)) } else emptyList()

    private fun badge(main: Activity): String? {
        val icon = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_recent_activities).icon as LayerDrawable
        val layer = icon.findDrawableByLayerId(R.id.ic_recent_activities_badge_count) as? BadgeCountDrawable ?: return null
        return BadgeCountDrawable::class.java.getDeclaredField("mCount").apply { isAccessible = true }.get(layer) as String
    }

    @Test
    fun recentActivitiesButtonShowsTheServerBadgeAndClearsItWhenOpened() {
        val main = signUp(childName = "Noa", monthsOld = 1)
        val expected = serverGet("/content/v2/${childIds().single()}/past_routines/").get("badge_number").asInt
        // Activities of earlier days this week that are still to be played (none on a Monday).
        if (expected > 0) {
            assertTrue(waitFor { badge(main) == expected.toString() })
        } else {
            assertTrue(waitFor { appPrefs.lastBadgeClearedDate == null && badge(main) == null })
        }
        shadowOf(main).clickMenuItem(R.id.action_recent_activities)
        assertEquals(RecentActivitiesActivity::class.java, next(main).javaClass)
        waitFor { true }
        if (expected > 0) assertEquals("0", badge(main))
    }

    @Test
    fun classesTabOnlyForProfilesThatMaySeeClasses() {
        val flags = backend.content.data.getAsJsonObject("new_user")
        flags.addProperty("can_see_classes_tab", false)
        try {
            val main = signUp(childName = "Ivo", monthsOld = 14)
            val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
            assertEquals(listOf("Activities", "Catalog", "Milestones", "Moments"),
                (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        } finally {
            flags.addProperty("can_see_classes_tab", true)
        }
    }

    @Test
    fun addingAChildNeedsPremiumAndTheFeedFollowsThePickedChild() {
        val main = signUp(childName = "Mia", monthsOld = 8)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Mia") })
        // Without a trial or purchase the "Add Child" row leads to the free-trial paywall.
        pick(main, 1)
        val paywall = next(main)
        assertEquals(PayWallFreeTrialActivity::class.java, paywall.javaClass)
        assertEquals(0, picker(main).selectedItemPosition)
        startTrial(paywall)

        pick(main, 1)
        val addChild = next(main)
        assertEquals(AddOrEditChildActivity::class.java, addChild.javaClass)
        addChild.type(R.id.child_name, "Leo")
        addChild.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().minusMonths(20).toDate()))
        addChild.tap(R.id.submit_button)
        assertTrue(waitFor { addChild.isFinishing && picker(main).adapter.count == 3 })

        // Picking Leo reloads the feed for Leo.
        pick(main, (0 until 2).single { (picker(main).adapter.getItem(it) as ChildSpinnerRowData).childProfile?.firstName == "Leo" })
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Leo") })
        assertFalse(visibleTexts(main).contains("Today's activities for Mia"))
    }

    @Test
    fun whatTheTabsAskForWhileNoChildIsPickedLoadsOnceOneIs() {
        val main = feedOf("Mia")
        val profiles = createDefaultProfileManager(main)
        val user = profiles.userProfile!!
        val mia = profiles.currentChildProfile!!
        val milestones = getOrCreateMilestoneDataSource(main)
        val classes = getOrCreateVideoClassDataSource(main)
        val moments = getOrCreateMomentsDataSource(main)
        // The profile comes back with no child, the tabs ask for their data, then the news of no child reaches them.
        profiles.updateProfileWithChildren(user, ArrayList())
        milestones.fetchMilestonesList(false)
        classes.fetchVideoClasses(false)
        moments.fetchWeeklySummary(false)
        moments.fetchTimelineMoments(null, 30, false)
        waitFor { true }
        profiles.setProfileOnLoginWithChild(user, mia)
        assertTrue(waitFor { milestones.currentMilestones != null && classes.videoClasses != null &&
            moments.lastWeeklySummaryResponse != null && moments.timelineMoments != null })
    }
}
