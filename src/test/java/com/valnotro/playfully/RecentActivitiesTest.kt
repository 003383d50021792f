package com.valnotro.playfully

import android.app.Activity
import android.view.View
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.recentactivities.RecentActivitiesActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Recent activities of a one-month-old: each day's routine is Tummy Time Mirror, Rattle Track and (locked)
 * Sing and Babble. A day's did-it buttons are offered to whoever looked at that day's routine.
 */
class RecentActivitiesTest : MainScreenTest() {

    private val recent = R.id.recent_activities_list
    private val yesterday = LocalDate().minusDays(1)
    private val yesterdayTitle = SimpleDateFormat("MMMM d, y", Locale.US).format(yesterday.toDate())

    /** Signs up, notes that the parent looked at yesterday's routine (yesterday), opens Recent activities. */
    private fun recentActivities(): Activity {
        val main = signUp(childName = "Noa", monthsOld = 1)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Noa") })
        val routineId = "r-${childIds().single()}-${java.time.LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)}"
        onServer { backend.state.routineViews.getOrPut(routineId) { LinkedHashSet() }.add(uid()) }
        shadowOf(main).clickMenuItem(R.id.action_recent_activities)
        val screen = next(main)
        assertEquals(RecentActivitiesActivity::class.java, screen.javaClass)
        list(screen, recent)
        return screen
    }

    /** The row of [title] under yesterday's day header. */
    private fun yesterdays(screen: Activity, title: String): View {
        val list = list(screen, recent)
        var inYesterday = false
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            val v = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
            val day = v.findViewById<android.widget.TextView>(R.id.section_title)?.text?.toString()
            if (day != null) inYesterday = day == yesterdayTitle
            else if (inYesterday && findText(v, title) != null) return v
        }
        throw AssertionError("no $title on $yesterdayTitle in ${rowTexts(screen, recent)}")
    }

    private fun doneOn(activityId: String, day: LocalDate) = onServer { backend.state.moments.any {
        it.activityId == activityId && it.childId == childIds().single() && it.day.toString() == day.toString()
    } }

    @Test
    fun recentDaysListTheirActivitiesAndOneIsMarkedDoneForItsDay() {
        val screen = recentActivities()
        val texts = rowTexts(screen, recent)
        assertTrue(texts.toString(), texts.containsAll(listOf(yesterdayTitle, "Tummy Time Mirror", "Rattle Track", "Sing and Babble")))
        val row = yesterdays(screen, "Tummy Time Mirror")
        row.findViewById<View>(R.id.did_it_button).performClick()
        assertFalse(row.findViewById<View>(R.id.did_it_button).isShown)
        assertTrue(row.findViewById<View>(R.id.completed_overlay).isShown)
        // Recorded for yesterday, not today; once the app has the answer, the day counts it as played.
        assertTrue(waitFor { doneOn("a1", yesterday) && appPrefs.numActivitiesComplete == 1 })
        assertFalse(doneOn("a1", LocalDate()))
        assertFalse(visibleTexts(screen).contains("Oops!"))
        assertTrue(yesterdays(screen, "Rattle Track").findViewById<View>(R.id.did_it_button).isShown)
    }

    @Test
    fun aRefusedDidItComesBackAndRowsOfANewUserLeadToThePaywall() {
        val screen = recentActivities()
        // The premium activity is refused by the server: an alert, and the row can be tapped again.
        val locked = yesterdays(screen, "Sing and Babble")
        locked.findViewById<View>(R.id.did_it_button).performClick()
        assertTrue(waitFor { visibleTexts(screen).contains("Oops!") })
        assertTrue(yesterdays(screen, "Sing and Babble").findViewById<View>(R.id.did_it_button).isShown)
        assertFalse(doneOn("a4", yesterday))
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss()

        yesterdays(screen, "Rattle Track").tapRow()
        assertEquals(PayWallFreeTrialActivity::class.java, next(screen).javaClass)
    }
}
