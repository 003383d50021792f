/*
 * Tests links in the app's own scheme, whose playfully_link_path parameter picks a destination: a
 * tab of the main screen, or another screen started from it. A link reaches the running
 * MainActivity as a new intent. follow hands back to MainActivity any further intents the app
 * starts for it and collects every other started intent. A test can then check both the tab that
 * is shown and the screens requested, launching those with start to check their content. A link
 * with an unknown path, or one from another host, leaves the tab as it was and starts nothing.
 */
package com.valnotro.playfully

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedFragment
import com.valnotro.playfully.activitiesfeed.TipOfWeekActivity
import com.valnotro.playfully.catalogfeed.CatalogFeedFragment
import com.valnotro.playfully.classdetails.ClassDetailsActivity
import com.valnotro.playfully.classesfeed.ClassesFeedFragment
import com.valnotro.playfully.milestonesfeed.MilestonesFeedFragment
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.settings.InviteFriendsActivity
import com.valnotro.playfully.settings.caregivers.InviteCaregiversActivity
import com.valnotro.playfully.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DeepLinkTest : MainScreenTest() {

    private fun link(path: String, query: String = "") =
        Uri.parse("playfully://open?playfully_link_path=/content/open/$path$query")

    /**
     * Android hands an intent for the single-task MainActivity to the running one (onNewIntent);
     * this does so for each intent the app started for it, and returns the other screens started.
     */
    private fun follow(main: MainActivity): List<Intent> {
        // Lets the previous intent finish being handled before its started intents are read.
        waitFor { true }
        val others = ArrayList<Intent>()
        while (true) {
            // Each call removes one started intent; the loop also picks up intents started while a
            // replayed intent was handled, and it ends when none are left.
            val started = shadowOf(main).nextStartedActivity ?: break
            if (started.component?.className == MainActivity::class.java.name) {
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started)
                waitFor { true }
            } else {
                others.add(started)
            }
        }
        return others
    }

    /** A link tapped while the main screen is open reaches it as a new intent. */
    private fun open(main: MainActivity, uri: Uri): List<Intent> {
        // Delivers the link the way Android delivers it to the running single-task main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, Intent(Intent.ACTION_VIEW, uri))
        return follow(main)
    }

    /**
     * The current tab is whichever fragment fills the container.
     */
    private fun tab(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun aLinkOpenedWhileSignedInLandsOnItsScreen() {
        val main = signUp(childName = "Mia", monthsOld = 8) as MainActivity
        val childId = childIds().single()

        // An empty list means the link only switched the tab and started no other screen.
        assertEquals(listOf<Intent>(), open(main, link("catalog")))
        assertTrue(tab(main) is CatalogFeedFragment)
        assertEquals(listOf<Intent>(), open(main, link("milestone_list")))
        assertTrue(tab(main) is MilestonesFeedFragment)
        assertEquals(listOf<Intent>(), open(main, link("video_classes")))
        assertTrue(tab(main) is ClassesFeedFragment)
        // A tip link without a tip names no tip: the milestones tab.
        open(main, link("catalog"))
        assertEquals(listOf<Intent>(), open(main, link("tip_details")))
        assertTrue(tab(main) is MilestonesFeedFragment)

        // A class link switches to the classes tab and also asks for the class screen; single
        // fails if any other screen was started as well.
        val classDetails = open(main, link("video_class", "&video_id=v1&child_id=$childId")).single()
        assertTrue(tab(main) is ClassesFeedFragment)
        assertEquals(ClassDetailsActivity::class.java.name, classDetails.component!!.className)
        // The class screen is launched from that intent to check that the video and child ids in
        // the link lead to the right class.
        val classScreen = start(classDetails)
        assertTrue(waitFor { visibleTexts(classScreen).contains("Baby Yoga Basics") })

        val tip = start(open(main, link("tip_of_week", "&tip_id=t2&child_id=$childId")).single())
        assertEquals(TipOfWeekActivity::class.java, tip.javaClass)
        assertTrue(visibleTexts(tip).toString(), waitFor { visibleTexts(tip).contains("Floor time every day") })

        val page = start(open(main, link("webview", "&webview_url=http://127.0.0.1/content/page/about&page_title=About%20us")).single())
        assertEquals(WebViewActivity::class.java, page.javaClass)
        // The page title is sent encoded in the link and shows decoded as the action bar title.
        assertEquals("About us", (page as AppCompatActivity).supportActionBar!!.title)

        assertEquals(InviteFriendsActivity::class.java, start(open(main, link("invite_friends")).single()).javaClass)
        assertEquals(InviteCaregiversActivity::class.java, start(open(main, link("caregiver_invites")).single()).javaClass)

        val paywall = start(open(main, link("pay_wall")).single())
        assertEquals(PayWallActivity::class.java, paywall.javaClass)
        assertTrue(visibleTexts(paywall).contains(paywall.getString(R.string.join_premium)))
    }

    @Test
    fun aLinkThatStartsTheAppOpensItsTab() {
        signUp(childName = "Mia", monthsOld = 8)
        // Here the link starts the app rather than reaching a main screen that is already open;
        // next returns the main screen it leads to.
        val main = next(openLink(link("video_classes"))) as MainActivity
        assertEquals(listOf<Intent>(), follow(main))
        assertTrue(tab(main) is ClassesFeedFragment)
    }

    @Test
    fun aLinkWithoutAKnownPathLeavesTheUserWhereTheyAre() {
        val main = signUp(childName = "Mia", monthsOld = 8) as MainActivity
        assertEquals(listOf<Intent>(), open(main, link("no_such_screen")))
        // A link that does not follow the app's own form is ignored as well.
        assertEquals(listOf<Intent>(), open(main, Uri.parse("https://link.example/x?channel=email")))
        assertTrue(tab(main) is ActivitiesFeedFragment)
        // follow left no started intent unread, so no other screen was started.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
