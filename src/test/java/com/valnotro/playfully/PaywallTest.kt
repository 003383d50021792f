/*
 * Checks the two paywall screens against a store that completes no purchase until
 * storeSellsEverything is called. freeTrialPaywall signs up and asks to add a child to reach the
 * free-trial paywall, and otherProductsPaywall goes on from there to the plan picker. The
 * free-trial screen reacts to the plan picker only when it gets that screen's result, so the tests
 * hand the result over themselves with receiveResult. assertStillUnpaid checks a refused purchase
 * three ways: the screen stays open, the server lists no purchase, and the profile still reads as
 * expired.
 */
package com.valnotro.playfully

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import android.view.View
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PaywallTest : MainScreenTest() {

    /**
     * Matches a dollar price with cents, such as $4.99; its pattern is reused inside the longer
     * expressions below.
     */
    private val price = Regex("\\$\\d+\\.\\d\\d")

    /** A new user, whose account has no trial or purchase, asks to add a child: the free-trial paywall. */
    private fun freeTrialPaywall(): Activity {
        val main = signUp(childName = "Mia", monthsOld = 8)
        assertTrue(waitFor { visibleTexts(main).contains("Today's activities for Mia") })
        pick(main, 1)
        val paywall = next(main)
        assertEquals(PayWallFreeTrialActivity::class.java, paywall.javaClass)
        // The submit button shows only once the offer has loaded, so tests wait for it before
        // reading texts.
        assertTrue(waitFor { paywall.findViewById<View>(R.id.submit_button).isShown })
        return paywall
    }

    private fun assertStillUnpaid(paywall: Activity) {
        // Lets pending work settle before checking that nothing was bought.
        waitFor { true }
        assertFalse(paywall.isFinishing)
        assertTrue(onServer { backend.state.users[uid()]!!.purchases.isEmpty() })
        // A profile manager created for the screen must still report the trial or purchase as
        // expired.
        assertTrue(createDefaultProfileManager(paywall).isTrialOrPremiumPurchaseExpired())
    }

    private fun restoreFindsNothing(paywall: Activity) {
        paywall.tap(R.id.restore_purchase_button)
        // With no purchases, restoring shows an alert with the no_purchases_to_restore text; it is
        // closed with its positive button before the unpaid checks.
        assertTrue(waitFor { visibleTexts(paywall).contains(paywall.getString(R.string.no_purchases_to_restore)) })
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        assertStillUnpaid(paywall)
    }

    @Test
    fun theFreeTrialPaywallOffersItsTrialButTheStoreNeverPays() {
        val paywall = freeTrialPaywall()
        val texts = visibleTexts(paywall)
        assertTrue(texts.contains(paywall.getString(R.string.try_premium_free)))
        assertTrue(texts.contains("Start free week"))
        assertTrue(texts.contains("Try everything free for 7 days."))
        // Prices are matched loosely, so any dollar amount passes, but the whole line has to
        // match, period included.
        assertTrue(texts.any { Regex("Then ${price.pattern} a year \\(${price.pattern} a month\\)\\.").matches(it) })

        paywall.tap(R.id.submit_button)
        assertStillUnpaid(paywall)
        // A purchase that never completes must not show the oops error text.
        assertFalse(visibleTexts(paywall).contains(paywall.getString(R.string.oops)))
        restoreFindsNothing(paywall)
    }

    private fun otherProductsPaywall(trial: Activity): Activity {
        trial.tap(R.id.see_other_purchases_button)
        val paywall = next(trial)
        assertEquals(PayWallActivity::class.java, paywall.javaClass)
        // The tiles are read only after their product section shows.
        assertTrue(waitFor { paywall.findViewById<View>(R.id.paywall_product_section).isShown })
        return paywall
    }

    /**
     * Reads one text part of a product tile, such as its title or price.
     */
    private fun tileText(paywall: Activity, tile: Int, part: Int) =
        paywall.findViewById<View>(tile).findViewById<TextView>(part).text.toString()

    private fun explanation(paywall: Activity) = paywall.findViewById<TextView>(R.id.explanation_text).text.toString()

    @Test
    fun theOtherProductsPaywallShowsItsPlansButTheStoreNeverPays() {
        val trial = freeTrialPaywall()
        val paywall = otherProductsPaywall(trial)
        val texts = visibleTexts(paywall)
        assertTrue(texts.containsAll(listOf(paywall.getString(R.string.join_premium_to_unlock_all_features), "Every activity for every age")))
        // Two plans: the first is chosen; the yearly one shows its price a month.
        assertFalse(paywall.findViewById<View>(R.id.second_product).isShown)
        assertEquals("Monthly", tileText(paywall, R.id.first_product, R.id.product_title))
        assertTrue(price.matches(tileText(paywall, R.id.first_product, R.id.product_price)))
        assertTrue(Regex("${price.pattern} billed every month\\. Cancel any time\\.").matches(explanation(paywall)))
        assertEquals("Yearly", tileText(paywall, R.id.third_product, R.id.product_title))
        assertTrue(Regex("${price.pattern}/mo").matches(tileText(paywall, R.id.third_product, R.id.product_price)))
        // Choosing the third tile switches the explanation to the yearly wording.
        paywall.tap(R.id.third_product)
        assertTrue(Regex("${price.pattern} billed every year \\(${price.pattern} a month\\)\\.").matches(explanation(paywall)))

        paywall.tap(R.id.submit_button)
        assertStillUnpaid(paywall)
        restoreFindsNothing(paywall)

        paywall.onBackPressed()
        // With a default of true, this passes only if the extra is present and false, so backing
        // out reports no purchase.
        assertFalse(shadowOf(paywall).resultIntent.getBooleanExtra("com.valnotro.playfully.PURCHASE_SUCCEEDED", true))

        // Back on the free-trial paywall, its own offer again.
        shadowOf(trial).receiveResult(shadowOf(trial).nextStartedActivityForResult.intent, shadowOf(paywall).resultCode, shadowOf(paywall).resultIntent)
        assertFalse(trial.isFinishing)
        // Backing out leaves no product overrides on the profile.
        assertEquals(null, createDefaultProfileManager(trial).userProfile!!.payWallProductOverrides)
        assertTrue(waitFor { visibleTexts(trial).contains("Start free week") && trial.findViewById<View>(R.id.continue_view).isShown })
    }

    @Test
    fun aPlanBoughtOnTheOtherProductsPaywallClosesBothPaywalls() {
        val trial = freeTrialPaywall()
        val paywall = otherProductsPaywall(trial)
        // From here the store completes purchases, so the same tap buys the first tile, which is
        // still chosen: the monthly plan.
        storeSellsEverything()
        paywall.tap(R.id.submit_button)
        assertTrue(waitFor { paywall.isFinishing })
        // Exactly one purchase reaches the server, and its sku is premium_monthly.
        assertEquals(listOf("premium_monthly"), onServer { backend.state.users[uid()]!!.purchases.values.map { it.sku } })
        assertFalse(createDefaultProfileManager(paywall).isTrialOrPremiumPurchaseExpired())

        // The free-trial paywall hears of the purchase and closes too.
        shadowOf(trial).receiveResult(shadowOf(trial).nextStartedActivityForResult.intent, shadowOf(paywall).resultCode, shadowOf(paywall).resultIntent)
        assertTrue(trial.isFinishing)
        // With a default of false, the extra has to be present and true.
        assertTrue(shadowOf(trial).resultIntent.getBooleanExtra("com.valnotro.playfully.PURCHASE_SUCCEEDED", false))
    }

    @Test
    fun thePaywallFromALinkOffersEveryPlanWithTheMiddleOneChosen() {
        val main = signUp(childName = "Mia", monthsOld = 8)
        // A view intent whose query names the pay wall path is delivered to the running main
        // screen as a new intent, and that opens the plan picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/x?playfully_link_path=/content/open/pay_wall")))
        val paywall = next(main)
        assertEquals(PayWallActivity::class.java, paywall.javaClass)
        assertTrue(waitFor { paywall.findViewById<View>(R.id.paywall_product_section).isShown })
        assertEquals(listOf("Monthly", "Yearly", "Lifetime"),
            listOf(R.id.first_product, R.id.second_product, R.id.third_product).map { tileText(paywall, it, R.id.product_title) })
        // Opened from a link, all three tiles show; the middle one is labelled popular and is
        // chosen, so the explanation starts in the yearly wording.
        assertTrue(paywall.findViewById<View>(R.id.second_product).findViewById<View>(R.id.popular_label).isShown)
        assertTrue(Regex("${price.pattern} billed every year \\(${price.pattern} a month\\)\\.").matches(explanation(paywall)))
        paywall.tap(R.id.third_product)
        // The lifetime tile's explanation names a single payment.
        assertTrue(Regex("${price.pattern} once, yours for good\\.").matches(explanation(paywall)))
        paywall.tap(R.id.submit_button)
        assertStillUnpaid(paywall)
    }
}
