/*
 * Robolectric tests of the Activities tab, run against a fake backend. feedOf opens the feed for a
 * child named Noa, card finds a feed row by its text, and doneCount asks the backend how many
 * did-it moments exist for an activity. The tests tap rows and buttons, wait for the server's
 * answer with waitFor, and then compare the UI, the app's preferences and the backend's state.
 * They cover the feed's contents, marking an activity done, the rating prompt's timing and
 * answers, sharing, the tip-of-week screen, the promo rows and the trial reminder.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.view.View
import com.valnotro.playfully.activitiesfeed.TipOfWeekActivity
import com.valnotro.playfully.catalogfeed.CatalogFeedFragment
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.settings.InviteFriendsActivity
import com.valnotro.playfully.webview.WebViewActivity
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The Activities tab. A one-month-old's routine is always Tummy Time Mirror and Rattle Track (free) and
 * Sing and Babble (premium, locked for a new user).
 */
class ActivitiesFeedTest : ProcessLifecycleTest() {

    /**
     * The RecyclerView that card and rowTexts search in.
     */
    private val feed = R.id.activities_feed_list

    private fun card(main: Activity, title: String) = row(main, feed, title)

    /**
     * Counts moments of type 1 for this activity and the single child; childIds().single() throws
     * if the user has more than one child.
     */
    private fun doneCount(activityId: String) = onServer { backend.state.moments.count {
        it.type == 1 && it.activityId == activityId && it.childId == childIds().single()
    } }

    @Test
    fun feedShowsTheServersTipRoutineAndRows() {
        val main = feedOf("Noa")
        // The tip is read from the server's routine, so the assertions follow whatever tip the
        // backend serves.
        val tip = serverGet("/content/v3/${childIds().single()}/routine/").getAsJsonArray("sections")[0]
            .asJsonObject.getAsJsonObject("tip_of_week")
        val texts = rowTexts(main, feed)
        // The list itself is the failure message, so a missing text shows what the feed did
        // contain.
        assertTrue(texts.toString(), texts.containsAll(listOf(
            "This Week's Tip For Noa", tip.get("title").asString, tip.get("text").asString,
            "A few minutes each, picked for Noa's age",
            "Tummy Time Mirror", "Baby lifts the head to look at a friendly face in a mirror.", "5 min",
            "Rattle Track", "Move a rattle slowly from side to side for baby's eyes to follow.",
            "Sing and Babble", "Safe play at home", "Bedtime routines", "Calm activities for the end of the day.",
            "Explore", "Browse the catalog", "Find activities by stage and skill.",
            "Planning ahead", "What to expect in the coming months.",
            "Play together", "Invite a friend", "Share weekly play ideas with other parents.")))
        // The premium activity shows locked: no description, no did-it or share button.
        assertFalse(texts.contains("Sing a short song and pause for baby's own sounds."))
        val locked = card(main, "Sing and Babble")
        assertFalse(locked.findViewById<View>(R.id.did_it_image_button).isShown)
        assertFalse(locked.findViewById<View>(R.id.share_image_button).isShown)
        // The free card keeps its did-it button, which separates the locked state from a general
        // hiding of the button.
        assertTrue(card(main, "Rattle Track").findViewById<View>(R.id.did_it_image_button).isShown)
        // Not in a trial: no trial reminder over the feed.
        assertNull(main.findViewById(R.id.tool_tip))
        // The coming-soon card only promises to tell.
        card(main, "Bedtime routines").findViewById<View>(R.id.submit_button).performClick()
        // The coming-soon card's button only shows the promise text and opens nothing.
        assertTrue(waitFor { visibleTexts(main).containsAll(listOf("Great!", "We'll let you know when this is ready.")) })
    }

    @Test
    fun didItMarksTheCardDoneAndTheServerRecordsIt() {
        val main = feedOf("Noa")
        val tummyTime = card(main, "Tummy Time Mirror")
        tummyTime.findViewById<View>(R.id.did_it_image_button).performClick()
        // At once: confetti, the did-it button gives way to the last-played line.
        assertTrue(tummyTime.findViewById<KonfettiView>(R.id.confetti_view).isActive())
        assertFalse(tummyTime.findViewById<View>(R.id.did_it_image_button).isShown)
        assertTrue(findText(tummyTime, "Last played:") != null)
        // After the server's answer, once the app has it, the card stays done and the other card is untouched.
        assertTrue(waitFor { doneCount("a1") == 1 && appPrefs.numActivitiesComplete == 1 })
        assertFalse(card(main, "Tummy Time Mirror").findViewById<View>(R.id.did_it_image_button).isShown)
        assertTrue(card(main, "Rattle Track").findViewById<View>(R.id.did_it_image_button).isShown)
        // The other activity gets no record.
        assertEquals(0, doneCount("a2"))
    }

    /** Plays [title] from its card and waits until the server has recorded it and the app has the answer. */
    private fun didIt(main: Activity, title: String, activityId: String) {
        // Baselines are taken before the tap, so the helper works after earlier completions: a
        // count of 1 means waiting for 2.
        val count = doneCount(activityId)
        val answered = appPrefs.numActivitiesComplete
        card(main, title).findViewById<View>(R.id.did_it_image_button).performClick()
        assertTrue(waitFor { doneCount(activityId) == count + 1 && appPrefs.numActivitiesComplete == answered + 1 })
    }

    /** Plays [title] from its details screen, once [first] is done there, and returns that screen. */
    private fun didItFromDetails(main: Activity, title: String, first: (Activity) -> Unit = {}): Activity {
        card(main, title).tapRow()
        val details = next(main)
        // The details screen loads before its did-it button shows, so the tap waits for it.
        assertTrue(waitFor { details.findViewById<View>(R.id.did_it_button).isShown })
        // The hook runs before the tap, as in leaving the app and coming back.
        first(details)
        details.tap(R.id.did_it_button)
        return details
    }

    private fun joinedYesterday() {
        // Stored as the LocalDate string for yesterday, so today is no longer the join day.
        appPrefs.firstUseJoinDate = org.joda.time.LocalDate().minusDays(1).toString()
    }

    /**
     * The rating prompt is the most recent AlertDialog shown.
     */
    private fun ratingDialog() = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun ratingPromptAfterEnoughCompletionsAsksForAReview() {
        val main = feedOf("Noa")
        joinedYesterday()
        didIt(main, "Tummy Time Mirror", "a1")
        didIt(main, "Rattle Track", "a2")
        // Two completions are not enough to bring the prompt.
        assertFalse(visibleTexts(main).contains("Are you enjoying the app?"))

        // Three completions (the app's default, and the server's flag) bring the prompt.
        val details = didItFromDetails(main, "Tummy Time Mirror")
        assertTrue(waitFor { visibleTexts(details).containsAll(listOf("HEY THERE!", "Are you enjoying the app?")) })
        // The first positive answer turns the same dialog into the review request.
        ratingDialog().findViewById<View>(R.id.positive_button).performClick()
        assertTrue(visibleTexts(details).containsAll(listOf("Glad to hear it!", "Would you mind leaving a review?")))
        ratingDialog().findViewById<View>(R.id.positive_button).performClick()
        // The second positive answer opens the rate page with an ACTION_VIEW intent.
        val review = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, review.action)
        assertTrue(review.dataString!!.endsWith("/content/page/rate"))
        // pass(3) lets the confetti delay run out, after which the dialog is gone and the details
        // screen finishes.
        pass(3)
        assertTrue(!ratingDialog().isShowing && details.isFinishing)
        assertTrue(appPrefs.ratingPromptShown)
    }

    @Test
    fun aDetailsScreenLeftAndReturnedToClosesOnceItsDidItIsSaved() {
        // The user leaves the app and returns to the details screen before the did-it tap.
        val details = didItFromDetails(feedOf("Noa"), "Rattle Track") { leaveApp(); returnTo(it) }
        // The hidden progress view marks the save as done.
        assertTrue(waitFor { !details.findViewById<View>(R.id.progress).isShown })
        pass(3)
        assertTrue(details.isFinishing)
    }

    @Test
    fun ratingPromptNeverOnTheJoinDayAndNoLeadsToEmailFeedback() {
        // joinedYesterday is not called yet, so the completions below happen on the join day.
        val main = feedOf("Noa")
        didIt(main, "Tummy Time Mirror", "a1")
        didIt(main, "Rattle Track", "a2")
        val first = didItFromDetails(main, "Tummy Time Mirror")
        assertTrue(waitFor { !first.findViewById<View>(R.id.progress).isShown })
        // No prompt: the details screen closes once the confetti has played.
        pass(3)
        // With no prompt, the details screen finishes by itself.
        assertTrue(first.isFinishing)
        assertFalse(visibleTexts(first).contains("Are you enjoying the app?"))

        // A day after joining, the next completion brings it; "No" offers to email support instead.
        joinedYesterday()
        val details = didItFromDetails(main, "Rattle Track")
        assertTrue(waitFor { visibleTexts(details).contains("Are you enjoying the app?") })
        ratingDialog().findViewById<View>(R.id.negative_button).performClick()
        assertTrue(visibleTexts(details).containsAll(listOf("Sorry to hear that", "Email us")))
        // The feedback step hides the close button, leaving only the two answers.
        assertFalse(ratingDialog().findViewById<View>(R.id.close_button).isShown)
        // The positive button here is the "Email us" choice.
        ratingDialog().findViewById<View>(R.id.positive_button).performClick()
        pass(3)
        assertTrue(!ratingDialog().isShowing && details.isFinishing)
        assertTrue(appPrefs.ratingPromptShown)
    }

    @Test
    fun shareSendsTheServersShareText() {
        val main = feedOf("Noa")
        card(main, "Tummy Time Mirror").findViewById<View>(R.id.share_image_button).performClick()
        // The first share waits, because the text comes from the server.
        assertTrue(waitFor { shadowOf(main).peekNextStartedActivity() != null })
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("Noa and I did Tummy Time Mirror today!", share.getStringExtra(Intent.EXTRA_TEXT))
        // The text is kept: a second share opens the sheet at once.
        card(main, "Tummy Time Mirror").findViewById<View>(R.id.share_image_button).performClick()
        // No wait this time: the second share is expected to start straight away.
        assertEquals("Noa and I did Tummy Time Mirror today!",
            shadowOf(main).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tipOfTheWeekOpensWithItsActivities() {
        val main = feedOf("Noa")
        val tip = serverGet("/content/v3/${childIds().single()}/routine/").getAsJsonArray("sections")[0]
            .asJsonObject.getAsJsonObject("tip_of_week")
        // The tip card is found by the server's own tip title.
        card(main, tip.get("title").asString).tapRow()
        val tipScreen = next(main)
        assertEquals(TipOfWeekActivity::class.java, tipScreen.javaClass)
        val texts = rowTexts(tipScreen, R.id.tip_of_week_list)
        // The tip screen lists the tip, its specialist and its activity sections.
        assertTrue(texts.toString(), texts.containsAll(listOf(tip.get("title").asString, tip.get("text").asString,
            tip.get("specialist_name").asString, "Activities for this tip", "More for Noa")))
        // Its activities need premium for a new user: the free-trial paywall.
        row(tipScreen, R.id.tip_of_week_list, "Tummy Time Mirror").tapRow()
        assertEquals(PayWallFreeTrialActivity::class.java, next(tipScreen).javaClass)
    }

    @Test
    fun promoPlanningAheadAndInviteRowsOpenTheirTargets() {
        val main = feedOf("Noa")
        card(main, "Browse the catalog").tapRow()
        // The promo row starts MainActivity again rather than switching the fragment directly.
        val promo = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, promo.component!!.className)
        // The started intent is handed back to the running MainActivity, which must then swap the
        // feed for the catalog.
        Instrumentation().callActivityOnNewIntent(main, promo)
        waitFor { true }
        assertTrue(waitFor { (main as MainActivity).supportFragmentManager.findFragmentById(R.id.fragment_container) is CatalogFeedFragment })

        // Selecting the Activities tab brings the feed back for the next row.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            .selectedItemId = R.id.activities_tab
        card(main, "What to expect in the coming months.").tapRow()
        val planning = next(main)
        assertEquals(WebViewActivity::class.java, planning.javaClass)
        // The web screen's title is the row's heading, "Planning ahead".
        assertEquals("Planning ahead", (planning as androidx.appcompat.app.AppCompatActivity).supportActionBar!!.title)

        // The invite row opens the friends invite screen.
        card(main, "Invite a friend").tapRow()
        assertEquals(InviteFriendsActivity::class.java, next(main).javaClass)
    }

    @Test
    fun trialReminderShowsOverTheFeedAtMostOnceADay() {
        val main = feedOf("Noa")
        // A locked card leads to the free-trial paywall, where the trial is bought.
        card(main, "Sing and Babble").tapRow()
        val paywall = next(main)
        assertEquals(PayWallFreeTrialActivity::class.java, paywall.javaClass)
        // Buying the trial here is what makes the reminder appear over the feed.
        startTrial(paywall)
        assertTrue(waitFor { visibleTexts(main).contains("Your free premium trial ends in 7 days.") })
        assertTrue(visibleTexts(main).contains("See what's included"))
        // Its body leads to the paywall (no second free trial for a user who has bought one).
        var body: View = main.findViewById(R.id.tool_tip)
        // The click listener sits on an ancestor of the tool_tip view, so the loop walks up the
        // parents until it finds it.
        while (!body.hasOnClickListeners()) body = body.parent as View
        body.performClick()
        // A user who has already bought the trial is sent to the full paywall, not the free-trial
        // one.
        assertEquals(PayWallActivity::class.java, next(main).javaClass)
        // Closing the reminder removes its text from the feed.
        main.findViewById<View>(R.id.close_button).performClick()
        assertFalse(visibleTexts(main).contains("Your free premium trial ends in 7 days."))
        // The feed is built again (another tab and back): not a second time today.
        val tabs = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        // Switching to another tab and back rebuilds the feed.
        tabs.selectedItemId = R.id.milestones_tab
        waitFor { true }
        tabs.selectedItemId = R.id.activities_tab
        // The feed has been rebuilt, yet the reminder does not show again on the same day.
        assertTrue(rowTexts(main, feed).contains("Today's activities for Noa"))
        assertNull(main.findViewById(R.id.tool_tip))
    }
}
