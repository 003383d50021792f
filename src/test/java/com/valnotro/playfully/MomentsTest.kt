package com.valnotro.playfully

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnotro.backend.Moment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

/** The Moments tab and rating a played activity from it, for a one-month-old. */
class MomentsTest : MainScreenTest() {

    private val timeline = R.id.moments_feed_list

    /** Plays Tummy Time Mirror from the Activities tab, as a person does, until the app has the server's answer. */
    private fun playTummyTime(main: Activity) {
        row(main, R.id.activities_feed_list, "Tummy Time Mirror").findViewById<View>(R.id.did_it_image_button).performClick()
        assertTrue(waitFor { played().size == 1 && appPrefs.numActivitiesComplete == 1 })
    }

    private fun played() = onServer { backend.state.moments.filter { it.type == 1 && it.childId == childIds().single() } }

    private fun openMoments(main: Activity) {
        main.tap(R.id.moments_tab)
        // The list is built once both the weekly summary and the timeline have come.
        assertTrue(waitFor { list(main, timeline).adapter != null })
    }

    /** A moment the server already holds for the child, as if recorded earlier. */
    private fun serverHas(type: Int, daysAgo: Long, comment: String, id: String) =
        onServer { Moment(backend.state.newId("m"), childIds().single(), type, uid(), LocalDate.now().minusDays(daysAgo), backend.state.seq()).also {
            if (type == 1) it.activityId = id else it.milestoneId = id
            it.comment = comment
            backend.state.moments.add(it)
        } }

    private fun dialog(main: Activity, tag: String): View {
        val manager = (main as AppCompatActivity).supportFragmentManager
        assertTrue(waitFor { manager.findFragmentByTag(tag) != null })
        return (manager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    @Test
    fun momentsShowTheWeeksSummaryAndATimelineOfWhatWasPlayedAndReached() {
        val main = feedOf("Mia")
        playTummyTime(main)
        serverHas(2, 2, "Lifted her head high", "ms1")
        openMoments(main)
        // Both are fetched again once the app hears of the played activity; the tab shows the newest answers.
        val shown = listOf("This week", "1", "activities played", "Tummy Time Mirror", "Lifts head during tummy time",
            "Lifted her head high", "Welcome, Mia!", "The start of Mia's play journal.")
        assertTrue(waitFor { rowTexts(main, timeline).containsAll(shown) })
        val rows = rowTexts(main, timeline)
        // Newest first: today's activity, then the milestone of two days ago.
        assertTrue(rows.indexOf("Tummy Time Mirror") < rows.indexOf("Lifts head during tummy time"))
        assertFalse(rows.contains("Activities you play will show up here."))
    }

    @Test
    fun withNothingPlayedYetPlaceholdersLeadToTheActivitiesAndMilestonesTabs() {
        val main = feedOf("Mia")
        openMoments(main)
        val rows = rowTexts(main, timeline)
        assertTrue(rows.toString(), rows.containsAll(listOf("0", "Activities you play will show up here.",
            "Milestones you record will show up here.", "Welcome, Mia!")))
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        row(main, timeline, "Milestones you record will show up here.").tapRow()
        assertTrue(waitFor { tabs.selectedItemId == R.id.milestones_tab })
        openMoments(main)
        row(main, timeline, "Activities you play will show up here.").tapRow()
        assertTrue(waitFor { tabs.selectedItemId == R.id.activities_tab })
    }

    @Test
    fun theTimelineLoadsItsNextPageAtItsEnd() {
        val main = feedOf("Mia")
        for (i in 1..35) serverHas(1, i.toLong(), "note $i", "a2")
        openMoments(main)
        // The first page holds 30 moments, today's welcome and 29 notes; reaching the end of the list asks for the next.
        val firstPage = rowTexts(main, timeline)
        assertTrue(firstPage.toString(), firstPage.containsAll(listOf("Welcome, Mia!", "note 29")))
        assertFalse(firstPage.contains("note 30"))
        // At the end of the list its loading row asks for the page, at most 1 s later. The list rests there until
        // the page has come: each new binding of that row asks anew and drops the request in flight.
        val list = list(main, timeline)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(waitFor { visibleTexts(main).contains("note 30") })
        assertTrue(rowTexts(main, timeline).containsAll(listOf("note 30", "note 35")))
    }

    @Test
    fun ratingAPlayedActivityStoresTheRatingAndNote() {
        val main = feedOf("Mia")
        playTummyTime(main)
        openMoments(main)
        row(main, timeline, "Tummy Time Mirror").tapRow()
        val dialog = dialog(main, "Activity Complete Fragment")
        assertTrue(waitFor { dialog.findViewById<View>(R.id.submit_button).isShown })
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_title).text.startsWith("Tummy Time Mirror with Mia"))
        dialog.findViewById<View>(R.id.too_hard).performClick()
        dialog.findViewById<TextView>(R.id.message).text = "She loved it"
        dialog.findViewById<View>(R.id.submit_button).performClick()
        assertTrue(waitFor { played().single().comment == "She loved it" })
        assertEquals(3, played().single().feedback)
        assertTrue(waitFor { !dialog.isShown })
        assertTrue(waitFor { rowTexts(main, timeline).contains("She loved it") })
    }

    @Test
    fun aMilestoneMomentOpensItsRecordForEditing() {
        val main = feedOf("Mia")
        serverHas(2, 2, "First time on her tummy", "ms1")
        openMoments(main)
        row(main, timeline, "Lifts head during tummy time").tapRow()
        val dialog = dialog(main, "Milestones Complete Fragment")
        assertEquals("Edit Mia's milestone", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals("First time on her tummy", dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.findViewById<TextView>(R.id.message).text = "Held it up for a while"
        dialog.findViewById<View>(R.id.submit_button).performClick()
        // The same moment is updated, on its own day.
        val milestones = { onServer { backend.state.moments.filter { it.type == 2 && it.childId == childIds().single() } } }
        assertTrue(waitFor { milestones().single().comment == "Held it up for a while" })
        assertEquals(LocalDate.now().minusDays(2), milestones().single().day)
    }
}
