/*
 * Drives the Catalog tab of the main screen under Robolectric for a child eight months old. It
 * checks which stages the catalog lists, how picking another age category changes them, and what a
 * stage screen shows. catalogOf and stage are the entry steps each test builds on: the first opens
 * the tab and waits for its heading, the second taps a stage row and waits for the age section on
 * the screen that opens. On that screen, a row's lock icon decides what a tap opens: a locked row
 * leads an unpaid user to the paywall, and starting a free trial lets a stage activity open its
 * details.
 */
package com.valnotro.playfully

import android.app.Activity
import android.view.View
import android.widget.Spinner
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.catalogactivities.CatalogStageActivitiesActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Catalog tab and a stage's activities, for an 8-month-old. */
class CatalogTest : MainScreenTest() {

    /**
     * Ids of the two lists whose rows the tests read: the Catalog tab's feed and the stage
     * screen's list of activities.
     */
    private val catalog = R.id.catalog_feed_list
    private val stageList = R.id.milestone_activities_list

    private fun catalogOf(name: String): Activity {
        // Signs up through feedOf, then switches tabs; the assert fails the test if the heading
        // never appears, so later row lookups never read a tab that hasn't loaded.
        val main = feedOf(name, monthsOld = 8)
        main.tap(R.id.catalog_tab)
        assertTrue(waitFor { visibleTexts(main).contains("Activity Catalog") })
        return main
    }

    private fun stage(main: Activity, title: String): Activity {
        // The title text itself may have no click listener, so tapUp climbs from it to the
        // enclosing view that handles the tap.
        findText(row(main, catalog, title), title)!!.tapUp()
        val stage = next(main)
        // This heading only appears once the stage screen has loaded its age section, so the
        // caller gets a screen ready to be read.
        assertTrue(waitFor { visibleTexts(stage).contains("Right for Mia's age") })
        return stage
    }

    /** Taps [this] as a person does: the nearest view around it that handles taps. */
    private fun View.tapUp() {
        var v: View? = this
        // Stops at the first view with a click listener; if no view up to the root has one, v ends
        // as null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun lockShown(stage: Activity, title: String) =
        row(stage, stageList, title).findViewById<View>(R.id.lock_icon).isShown

    @Test
    fun catalogShowsTheStagesForTheChildsAgeAndForAnotherAgeCategory() {
        val main = catalogOf("Mia")
        val texts = rowTexts(main, catalog)
        // Eight months falls inside both 0-9 and 6-15 months, so both stages are listed, while a
        // stage for older children is not.
        assertTrue(texts.toString(), texts.containsAll(listOf("Picks for Mia", "Activities grouped by stage",
            "Newborn Explorer", "0-9 months", "Curious Crawler", "6-15 months")))
        assertFalse(texts.contains("Little Thinker"))
        // Another age category: the server answers for it and the stages follow.
        main.findViewById<Spinner>(R.id.category_spinner).setSelection(3)
        assertTrue(waitFor { rowTexts(main, catalog).contains("Little Thinker") })
        val older = rowTexts(main, catalog)
        assertTrue(older.toString(), older.containsAll(listOf("2-4 years", "Busy Toddler")))
        assertFalse(older.contains("Newborn Explorer"))
        // "Learn more" opens the server's page about the catalog.
        main.tap(R.id.catalog_learn_more)
        // nextStartedActivity removes and returns the intent the tap started, without running the
        // web screen.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("com.valnotro.playfully.WEB_VIEW_URL")!!.endsWith("/content/page/catalog"))
    }

    @Test
    fun stageShowsItsActivitiesAndAnUnpaidUserMeetsThePaywall() {
        val stage = stage(catalogOf("Mia"), "Curious Crawler")
        assertEquals(CatalogStageActivitiesActivity::class.java, stage.javaClass)
        val texts = rowTexts(stage, stageList)
        // The stage header, then the server's section of what fits an 8-month-old.
        assertTrue(texts.toString(), texts.containsAll(listOf("Curious Crawler", "Moving, reaching and finding hidden things.",
            "Right for Mia's age", "Peek-a-Boo Scarf", "Pillow Mountain", "Rattle Track", "Sing and Babble")))
        // Only some rows are locked; tapping the locked one below is what brings an unpaid user to
        // the paywall.
        assertTrue(lockShown(stage, "Pillow Mountain"))
        assertFalse(lockShown(stage, "Peek-a-Boo Scarf"))
        row(stage, stageList, "Pillow Mountain").tapRow()
        assertEquals(PayWallFreeTrialActivity::class.java, next(stage).javaClass)
    }

    @Test
    fun afterStartingTheFreeTrialAStageActivityOpensItsDetails() {
        val stage = stage(catalogOf("Mia"), "Newborn Explorer")
        row(stage, stageList, "Sing and Babble").tapRow()
        // The first tap on an activity brings up the paywall, and the trial is started there; the
        // stage screen stays beneath it, so the next tap on the same screen opens the details
        // instead.
        startTrial(next(stage))
        row(stage, stageList, "Tummy Time Mirror").tapRow()
        val details = next(stage)
        assertEquals(ActivityDetailsActivity::class.java, details.javaClass)
        assertTrue(waitFor { visibleTexts(details).contains("Tummy Time Mirror") })
    }
}
