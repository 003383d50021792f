/*
 * Tests the Classes tab and the class details screen for a child eight months old: listing classes
 * and filtering them by category, playing a free class, previewing a locked one, and asking to
 * hear about one that is coming soon. classesOf opens the tab, and open taps a class row and waits
 * until its title shows on the details screen. Videos and web pages are never actually launched;
 * the tests read the intents the screens started through Robolectric's shadows. plays reads the
 * class plays the server recorded for the signed-in user, so each test can check whether playing
 * or reaching the paywall was reported.
 */
package com.valnotro.playfully

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import com.valnotro.playfully.classdetails.ClassDetailsActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Classes tab and a class's page; a new user's profile may see the tab. */
class ClassesTest : MainScreenTest() {

    /**
     * Id of the tab's class list.
     */
    private val classes = R.id.classes_feed_list

    private fun classesOf(name: String): Activity {
        val main = feedOf(name, monthsOld = 8)
        main.tap(R.id.classes_tab)
        assertTrue(waitFor { visibleTexts(main).contains("Baby & Me Video Classes") })
        return main
    }

    private fun open(main: Activity, title: String): Activity {
        row(main, classes, title).tapRow()
        val details = next(main)
        assertEquals(ClassDetailsActivity::class.java, details.javaClass)
        assertTrue(waitFor { visibleTexts(details).contains(title) })
        return details
    }

    /** What the server noted of plays: "video id/saw paywall" for the signed-in user's child. */
    private fun plays() = onServer { backend.state.classPlays.filter { it.startsWith("${uid()}/") } }.map { it.split('/').takeLast(2).joinToString("/") }

    @Test
    fun classesTabListsTheClassesAndFiltersThemByCategory() {
        val main = classesOf("Mia")
        val all = rowTexts(main, classes)
        // The list holds category headers, class titles and instructor lines together, so all of
        // them can be checked as one list of texts.
        assertTrue(all.toString(), all.containsAll(listOf("All Ages", "Baby Yoga Basics", "Sam Okafor, Physiotherapist", "Music and Rhythm",
            "First Words Workshop", "Sensory Play Lab", "Mia Chen, Early-years teacher")))
        val spinner = main.findViewById<Spinner>(R.id.category_spinner)
        // Looks up the position of the Music entry instead of using a fixed index; first throws
        // NoSuchElementException if there is no such entry.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "Music" })
        // The filter has applied once a class from another category has disappeared.
        assertTrue(waitFor { !rowTexts(main, classes).contains("Baby Yoga Basics") })
        val music = rowTexts(main, classes)
        assertTrue(music.contains("Music and Rhythm"))
        assertFalse(music.contains("Sensory Play Lab"))
        main.tap(R.id.classes_learn_more)
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("com.valnotro.playfully.WEB_VIEW_URL")!!.endsWith("/content/page/classes"))
    }

    @Test
    fun aFreeClassShowsItsDetailsAndPlaysInTheVideoApp() {
        val details = open(classesOf("Mia"), "Baby Yoga Basics")
        assertTrue(visibleTexts(details).containsAll(listOf("10 min", "Sam Okafor", "Physiotherapist", "Play class", "View preview",
            "Gentle stretches to do together.", "Materials", "A mat")))
        // A free class opens its video file through an ACTION_VIEW intent, not an in-app player.
        details.tap(R.id.play_class_button)
        val video = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertTrue(video.dataString!!.endsWith("/content/video/v1.mp4"))
        // Playing the free class is recorded once, with the paywall flag at 0.
        assertTrue(waitFor { plays() == listOf("v1/0") })
        details.tap(R.id.watch_preview_button)
        assertTrue(shadowOf(details).nextStartedActivity.dataString!!.endsWith("/content/video/v1-trailer.mp4"))
        // The instructor row opens the page about the instructor.
        details.tap(R.id.class_info_view)
        val about = shadowOf(details).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, about.component!!.className)
        assertTrue(about.getStringExtra("com.valnotro.playfully.WEB_VIEW_URL")!!.endsWith("/content/page/instructor"))
    }

    @Test
    fun aLockedClassOffersItsPreviewAndLeadsAnUnpaidUserToThePaywall() {
        val details = open(classesOf("Mia"), "Music and Rhythm")
        // A locked class hides the play button but still offers the preview.
        assertFalse(visibleTexts(details).contains("Play class"))
        assertTrue(visibleTexts(details).contains("View preview"))
        // Tapping a locked class's image leads an unpaid user to the paywall, and the server
        // records this as a play with the paywall flag at 1.
        details.tap(R.id.class_image)
        assertEquals(PayWallFreeTrialActivity::class.java, next(details).javaClass)
        assertTrue(waitFor { plays() == listOf("v2/1") })
    }

    @Test
    fun aComingSoonClassLetsTheParentAskToBeNotified() {
        val details = open(classesOf("Mia"), "Sensory Play Lab")
        // A coming-soon class has no preview.
        assertFalse(visibleTexts(details).contains("View preview"))
        details.tap(R.id.play_class_button)
        assertTrue(waitFor { visibleTexts(details).containsAll(listOf("Great!", "We'll let you know when this class is ready.")) })
        // The interest is stored as an entry that starts with the user's id and ends with the
        // class's video id.
        assertTrue(onServer { backend.state.classInterest.any { it.startsWith("${uid()}/") && it.endsWith("/v4") } })
        // Asking to be told is not recorded as a play.
        assertTrue(plays().isEmpty())
    }
}
