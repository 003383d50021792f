/*
 * Tests the two code screens that settings opens: partner content and promo codes. The typed code
 * goes to the server, which keeps each code tried and refuses it, and the screen shows the refusal
 * as an alert. A blank code is refused by the form before any request is sent. One test sends a
 * refused code twice and checks that the alert appears again, even though the previous screen
 * closed while its alert was still up.
 */
package com.valnotro.playfully

import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.settings.ActivatePartnerContentActivity
import com.valnotro.playfully.settings.UsePromoCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** Partner content code, promo code: the code goes to the server and its answer is shown. */
class CodesTest : SettingsAppTest() {

    @Test
    fun aPartnerCodeIsSentAndTheServersAnswerShown() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        tapRow(settings, "Activate partner content")
        val partner = next(settings)
        assertEquals(ActivatePartnerContentActivity::class.java, partner.javaClass)
        // The code is typed into the partner code field and submitted.
        partner.type(R.id.partner_code, "ZOO-2024")
        partner.tap(R.id.submit_button)
        assertTrue(waitFor { visibleTexts(partner).containsAll(listOf(text(R.string.partner_content_failed_title), "This partner code is not valid.")) })
        // The server keeps every code tried, so a list of exactly one code shows that it was sent
        // once.
        assertEquals(listOf("ZOO-2024"), onServer { backend.state.users[uidOf(email)]!!.partnerCodesTried.toList() })
        // After a refused code the screen stays open for another try.
        assertFalse(partner.isFinishing)
    }

    @Test
    fun aPromoCodeIsSentAndTheServersAnswerShown() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        tapRow(settings, "USE PROMO CODE")
        val promo = next(settings)
        assertEquals(UsePromoCodeActivity::class.java, promo.javaClass)
        promo.type(R.id.promo_code, "SPRING50")
        promo.tap(R.id.submit_button)
        assertTrue(waitFor { visibleTexts(promo).containsAll(listOf(text(R.string.promo_code_failed_title), "This promo code is not valid.")) })
        // The promo screen is checked the same way, through the server's separate list of promo
        // codes tried.
        assertEquals(listOf("SPRING50"), onServer { backend.state.users[uidOf(email)]!!.promoCodesTried.toList() })
        // The paid-content check stays: the account is still free.
        assertTrue(rowTexts(settings).contains("Free, Limited Access"))
    }

    @Test
    fun aRefusedCodesMessageShowsAgainOnceTheScreenUnderTheLastOneHasClosed() {
        val settings = openSettings(signUp())
        for (attempt in 1..2) {
            tapRow(settings, "Activate partner content")
            val partner = next(settings)
            // Keeping the previous alert lets the check below tell a new alert apart from the one
            // the last attempt left behind.
            val before = ShadowAlertDialog.getLatestAlertDialog()
            partner.type(R.id.partner_code, "ZOO-2024")
            partner.tap(R.id.submit_button)
            // Both conditions must hold: a new alert exists, and its message is visible on this
            // attempt's screen.
            assertTrue(waitFor { ShadowAlertDialog.getLatestAlertDialog() !== before
                && visibleTexts(partner).contains("This partner code is not valid.") })
            // The screen closes with the message still up, as when Android ends it in the background.
            partner.finish()
        }
    }

    @Test
    fun anEmptyCodeIsRefusedBeforeSending() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        tapRow(settings, "Activate partner content")
        val partner = next(settings)
        // Both forms are submitted empty before any check; the partner and promo fields share the
        // same blank-code message.
        partner.tap(R.id.submit_button)
        tapRow(settings, "USE PROMO CODE")
        val promo = next(settings)
        promo.tap(R.id.submit_button)
        waitFor { true }
        val blank = text(R.string.form_error_promo_code_blank)
        assertEquals(blank, partner.findViewById<TextInputLayout>(R.id.partner_code_wrapper).error)
        assertEquals(blank, promo.findViewById<TextInputLayout>(R.id.promo_code_wrapper).error)
        // Neither list of tried codes grew, so no request reached the server.
        assertTrue(onServer { backend.state.users[uidOf(email)]!!.let { it.partnerCodesTried.isEmpty() && it.promoCodesTried.isEmpty() } })
    }
}
