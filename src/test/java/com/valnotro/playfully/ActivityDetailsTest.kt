/*
 * Drives an activity's details screen through Robolectric. Each test taps a feed row, checks that
 * the screen started is the details activity and that its action bar carries the activity's title,
 * then compares the rows of its list with the expected text. The first test opens the milestones
 * dialog and marks the activity done. It then hands the screen's result intent back to the main
 * screen to check the card. The second test unlocks a locked song activity through the paywall
 * trial before opening it.
 */
package com.valnotro.playfully

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** An activity's details, opened from its card in the feed of a one-month-old (see ActivitiesFeedTest). */
class ActivityDetailsTest : MainScreenTest() {

    private val feed = R.id.activities_feed_list
    private val details = R.id.activity_detail_list

    /**
     * The action bar title is set after the screen starts, so waitFor runs the main looper until
     * it matches or 15 s pass; a wrong screen or title fails here.
     */
    private fun open(main: Activity, title: String): Activity {
        row(main, feed, title).tapRow()
        val screen = next(main)
        assertEquals(ActivityDetailsActivity::class.java, screen.javaClass)
        assertTrue(waitFor { (screen as AppCompatActivity).supportActionBar!!.title == title })
        return screen
    }

    @Test
    fun detailsShowWhatToDoAndLookForAndMarkingItCompleteUpdatesTheFeed() {
        val main = feedOf("Noa")
        val screen = open(main, "Tummy Time Mirror")
        val texts = rowTexts(screen, details)
        // texts.toString() is the failure message, so a missing line shows everything the list did
        // hold.
        assertTrue(texts.toString(), texts.containsAll(listOf("5 min", "Materials", "A baby-safe mirror\nA blanket",
            "Lay your baby on the tummy on the blanket.", "Hold the mirror in front of the face.",
            "Talk about the face you both see.", "Watch the head lift a little higher each day.",
            "A smile at the mirror baby is a first social game.")))
        assertFalse(texts.contains("Last played:"))

        // Its milestones, in a dialog.
        row(screen, details, "Materials").findViewById<View>(R.id.milestone_learn_more_button).performClick()
        // visibleTexts also reads the latest alert while it shows, which is how the dialog's
        // milestones are found.
        assertTrue(waitFor { visibleTexts(screen).containsAll(listOf("Lifts head during tummy time",
            "Follows moving things with the eyes", "Smiles at people")) })
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        // Did it: confetti, the server records "just right", and the screen closes with the result.
        screen.tap(R.id.did_it_button)
        // The confetti is checked right after the tap, before any answer from the server.
        assertTrue(screen.findViewById<nl.dionsegijn.konfetti.KonfettiView>(R.id.confetti_view).isActive())
        val uid = uid()
        // onServer reads under the backend's lock; the moment must match this activity's id, the
        // signed-in user and feedback value 2.
        assertTrue(waitFor { onServer { backend.state.moments.any { it.activityId == "a1" && it.userId == uid && it.feedback == 2 } } })
        assertTrue(waitFor { !screen.findViewById<View>(R.id.progress).isShown })
        pass(3)
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertTrue(result.getBooleanExtra("com.valnotro.playfully.ACTIVITY_COMPLETED", false))
        // The feed's card, told by the result, shows the activity done.
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, result)
        // One pass of the main looper lets the feed apply the result before the card is read.
        waitFor { true }
        assertFalse(row(main, feed, "Tummy Time Mirror").findViewById<View>(R.id.did_it_image_button).isShown)
    }

    @Test
    fun lyricsShowForASongActivityOnceItIsUnlocked() {
        val main = feedOf("Noa")
        // Locked for a new user: its card leads to the paywall, where a trial unlocks it.
        row(main, feed, "Sing and Babble").tapRow()
        val paywall = next(main)
        assertEquals(PayWallFreeTrialActivity::class.java, paywall.javaClass)
        startTrial(paywall)
        // The feed row's description appearing is what the test waits for before opening the
        // details.
        assertTrue(waitFor { rowTexts(main, feed).contains("Sing a short song and pause for baby's own sounds.") })

        val screen = open(main, "Sing and Babble")
        val texts = rowTexts(screen, details)
        assertTrue(texts.toString(), texts.containsAll(listOf("Sing one line of a favourite song.",
            "Turn-taking with sounds is the start of conversation.",
            "Hello little one, hello to you,\nsing me a song and I'll sing it too.")))
    }
}
