/*
 * Drives the Milestones tab of an 8-month-old through helpers that chain: milestonesOf opens the
 * tab, physical opens the PHYSICAL category screen from it, record opens the completion dialog for
 * one milestone on that screen, and pickDate sets that dialog's date. Each step needs the activity
 * or dialog that the step before it returned, so the tests call them in this order. Results are
 * checked twice: on screen, through row and text lookups, and on the test server, through
 * recorded. Every asynchronous step is awaited with waitFor before the next one reads the screen.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.valnotro.playfully.milestoneactivities.MilestoneActivitiesActivity
import com.valnotro.playfully.milestonecategorylist.MilestoneCategoryActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The Milestones tab, recording a milestone and the activities that build one, for an 8-month-old. */
class MilestonesTest : MainScreenTest() {

    /**
     * Id of the category screen's list; checked and record find their rows in it by the
     * milestone's text.
     */
    private val categoryList = R.id.milestone_category_list

    /**
     * Returns the main screen only once the tab heading with the child's name shows, so callers
     * can read the feed at once.
     */
    private fun milestonesOf(name: String): Activity {
        val main = feedOf(name, monthsOld = 8)
        main.tap(R.id.milestones_tab)
        assertTrue(waitFor { visibleTexts(main).contains("$name's Upcoming Milestones") })
        return main
    }

    private fun physical(main: Activity): Activity {
        row(main, R.id.milestones_feed_list, "PHYSICAL").tapRow()
        val category = next(main)
        // Waiting for the first emerging milestone makes sure the category list has loaded before
        // callers look rows up in it.
        assertTrue(waitFor { visibleTexts(category).contains("Rolls from tummy to back") })
        return category
    }

    /**
     * isShown is true only when the ticked circle and every ancestor are visible, so a hidden row
     * also counts as unticked.
     */
    private fun checked(category: Activity, milestone: String) =
        row(category, categoryList, milestone).findViewById<View>(R.id.milestone_circle_checked).isShown

    /** Taps the milestone's circle and returns the dialog that asks when it happened. */
    private fun record(category: Activity, milestone: String): View {
        // The circle, not the row, opens the completion dialog; tapping the row leads to the
        // milestone's activities instead, as the last test shows.
        row(category, categoryList, milestone).findViewById<View>(R.id.milestone_circle).performClick()
        val manager = (category as AppCompatActivity).supportFragmentManager
        // The dialog fragment is added asynchronously, so its tag is polled before it is read; the
        // returned decor view is the root the tests search for fields and buttons.
        assertTrue(waitFor { manager.findFragmentByTag("Milestones Complete Fragment") != null })
        return (manager.findFragmentByTag("Milestones Complete Fragment") as DialogFragment).dialog!!.window!!.decorView
    }

    /** Picks [day] in the date picker that the dialog's date field opens. */
    private fun pickDate(category: Activity, dialog: View, day: LocalDate) {
        // The date field opens a second dialog fragment, tagged DatePicker, on top of the
        // completion dialog.
        dialog.findViewById<View>(R.id.date).performClick()
        val manager = (category as AppCompatActivity).supportFragmentManager
        assertTrue(waitFor { manager.findFragmentByTag("DatePicker") != null })
        val picker = (manager.findFragmentByTag("DatePicker") as DialogFragment).dialog as DatePickerDialog
        // DatePicker months count from 0 while Joda's monthOfYear counts from 1, so March,
        // monthOfYear 3, is passed as 2.
        picker.updateDate(day.year, day.monthOfYear - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // waitFor is called with a condition that is already met, only to give pending work a turn
        // so the picked date is in place before the caller submits.
        waitFor { true }
    }

    /**
     * Milestone moments of the one child: type 2 marks a milestone, as against type 1 for a played
     * activity; single() fails unless there is exactly one child.
     */
    private fun recorded(milestoneId: String) = onServer { backend.state.moments.filter {
        it.type == 2 && it.milestoneId == milestoneId && it.childId == childIds().single()
    } }

    @Test
    fun milestonesTabListsCategoriesAndACategoryItsEmergingAndFutureMilestones() {
        val main = milestonesOf("Mia")
        val feed = rowTexts(main, R.id.milestones_feed_list)
        // The whole list is the failure message, so a failing run shows which rows there were.
        assertTrue(feed.toString(), feed.containsAll(listOf("8 months old", "PHYSICAL", "2 emerging", "LANGUAGE", "1 emerging",
            "SOCIAL & EMOTIONAL", "THINKING")))
        val category = physical(main)
        assertEquals(MilestoneCategoryActivity::class.java, category.javaClass)
        assertEquals("Physical Milestones", (category as AppCompatActivity).supportActionBar!!.title)
        // Emerging at 8 months first, then those due in the coming months.
        val order = listOf("Currently emerging milestones", "Rolls from tummy to back", "Sits without support",
            "Future milestones", "Pulls up to stand", "Walks without holding on")
        // Filtering to the expected texts drops every other row, such as descriptions, so only the
        // presence and order of these six are compared.
        assertEquals(order, rowTexts(category, categoryList).filter { it in order })
    }

    @Test
    fun recordingAMilestoneSavesItOnTheServerShowsItAchievedAndInMoments() {
        val main = milestonesOf("Mia")
        val category = physical(main)
        val dialog = record(category, "Rolls from tummy to back")
        assertEquals("When did Mia reach this milestone?", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        // Three days ago is a past date the dialog accepts, unlike the future and pre-1970 dates
        // of the next test.
        val day = LocalDate().minusDays(3)
        pickDate(category, dialog, day)
        dialog.findViewById<TextView>(R.id.message).text = "Rolled over on the rug"
        dialog.findViewById<View>(R.id.submit_button).performClick()
        // ms2 is the id saved for Rolls from tummy to back; the save is asynchronous, hence the
        // wait.
        assertTrue(waitFor { recorded("ms2").isNotEmpty() })
        // Days are compared as strings because the server's day and Joda's LocalDate are different
        // types that both print as ISO dates.
        assertEquals(day.toString(), recorded("ms2").single().day.toString())
        assertEquals("Rolled over on the rug", recorded("ms2").single().comment)
        // When the app has the server's answer, the dialog closes once its confetti has played; the milestone stays ticked.
        assertTrue(waitFor { !dialog.findViewById<View>(R.id.progress_bar).isShown })
        // After the progress bar hides, three seconds of main-looper time let the confetti finish
        // so the dialog has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(dialog.isShown)
        assertTrue(checked(category, "Rolls from tummy to back"))
        assertFalse(checked(category, "Sits without support"))
        // Back on the tabs, the Moments tab shows it with its note.
        category.onBackPressed()
        // The default false makes the check fail when the MILESTONES_COMPLETED extra is missing
        // from the result.
        assertTrue(shadowOf(category).resultIntent.getBooleanExtra("com.valnotro.playfully.MILESTONES_COMPLETED", false))
        main.tap(R.id.moments_tab)
        assertTrue(waitFor { rowTexts(main, R.id.moments_feed_list).containsAll(listOf("Rolls from tummy to back", "Rolled over on the rug")) })
    }

    @Test
    fun aDateInTheFutureOrBefore1970IsRefusedAndClosingUnticksTheMilestone() {
        val category = physical(milestonesOf("Mia"))
        val dialog = record(category, "Sits without support")
        // The circle ticks as soon as it is tapped, before any date is saved.
        assertTrue(checked(category, "Sits without support"))
        pickDate(category, dialog, LocalDate().plusDays(1))
        dialog.findViewById<View>(R.id.submit_button).performClick()
        assertTrue(visibleTexts(category).containsAll(listOf("Invalid date", "The date can't be in the future.")))
        // The refusal comes as an alert; pressing its positive button clears it so the second date
        // can be tried in the same dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The last day of 1969 lies just before 1970 and gets its own message, different from the
        // future-date one.
        pickDate(category, dialog, LocalDate(1969, 12, 31))
        dialog.findViewById<View>(R.id.submit_button).performClick()
        assertTrue(visibleTexts(category).contains("The date is too far in the past."))
        waitFor { true }
        // Neither refused date may have stored anything for ms3.
        assertTrue(recorded("ms3").isEmpty())
        // Closing without saving takes the tick away again.
        dialog.findViewById<View>(R.id.close_button).performClick()
        waitFor { true }
        assertFalse(checked(category, "Sits without support"))
    }

    @Test
    fun seeGamesListsTheActivitiesThatBuildTheMilestone() {
        val category = physical(milestonesOf("Mia"))
        // Tapping the row, not its circle, opens the activities that build this milestone.
        row(category, categoryList, "Sits without support").tapRow()
        val games = next(category)
        assertEquals(MilestoneActivitiesActivity::class.java, games.javaClass)
        assertTrue(waitFor { visibleTexts(games).contains("Pillow Mountain") })
        assertTrue(visibleTexts(games).containsAll(listOf("Physical - Gross Motor", "Sits without support",
            "Activities that build this milestone", "Climb and crawl over a soft mountain of pillows.")))
        // Rattle Track must not appear among this milestone's activities.
        assertFalse(visibleTexts(games).contains("Rattle Track"))
        // Without a subscription, an activity leads to the paywall.
        row(games, R.id.milestone_activities_list, "Pillow Mountain").tapRow()
        // A new account has no subscription, so the activity opens the free-trial paywall.
        assertEquals(PayWallFreeTrialActivity::class.java, next(games).javaClass)
    }
}
