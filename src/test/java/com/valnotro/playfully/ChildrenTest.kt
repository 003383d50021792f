/*
 * Checks adding, editing and deleting a child from settings by comparing three views after each
 * change: the children the server holds for the user, the rows in settings, and the names in the
 * main screen's child picker. Each test signs up with an address made unique by System.nanoTime,
 * so accounts don't collide on the shared server. Adding a child needs a purchase or a trial, so
 * buyAndAddChild or startTrial come before any addition. A form without a name is refused on the
 * device, and the server's list shows nothing was sent.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.utilities.longYearDateFormatter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** Adding, editing and deleting a child; the server and the child picker follow. */
class ChildrenTest : SettingsAppTest() {

    /**
     * Keeps the first names of the server's children owned by this email's user; the tests compare
     * the result with ordered lists, so they rely on the order in which the server's map yields
     * the children.
     */
    private fun childrenOnServer(email: String) =
        onServer { backend.state.children.values.filter { it.ownerId == uidOf(email) }.map { it.firstName } }

    @Test
    fun aPaidUserAddsAChildWhoBecomesTheCurrentChild() {
        // A new address on every run keeps this account apart from those other tests create on the
        // same server.
        val email = "ana${System.nanoTime()}@example.com"
        val main = signUp(childName = "Mia", email = email)
        val settings = openSettings(main)
        buyAndAddChild(settings, "Leo", 14)
        assertEquals(listOf("Mia", "Leo"), childrenOnServer(email))
        // The picker lists the children by birth date, the eldest first.
        assertTrue(waitFor { pickerNames(main) == listOf("Leo", "Mia") })
        // Adding a child also makes it the current child in the app's preferences.
        assertEquals("Leo", appPrefs.getCurrentChildProfile()!!.firstName)
        assertTrue(rowTexts(settings).containsAll(listOf("Mia", "Leo")))
    }

    @Test
    fun anUnpaidUserMeetsThePaywallAndAChildWithoutANameIsRefused() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        tapRow(settings, "Add Child")
        val paywall = next(settings)
        assertEquals(PayWallFreeTrialActivity::class.java, paywall.javaClass)
        // The store does not pay: the paywall stays and the next try meets it again.
        assertTrue(waitFor { paywall.findViewById<View>(R.id.submit_button).isShown })
        paywall.tap(R.id.submit_button)
        waitFor { true }
        // The purchase did not go through, so the paywall is still open and the server records no
        // purchase.
        assertFalse(paywall.isFinishing)
        assertTrue(onServer { backend.state.users[uidOf(email)]!!.purchases.isEmpty() })
        tapRow(settings, "Add Child")
        // This time the trial is started from the paywall, after which Add Child opens the form
        // itself.
        startTrial(next(settings))
        tapRow(settings, "Add Child")
        val add = next(settings)
        // Only the birth date is filled in, three months back, leaving the name empty.
        add.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().minusMonths(3).toDate()))
        add.tap(R.id.submit_button)
        waitFor { true }
        assertEquals(text(R.string.form_error_name_blank), add.findViewById<TextInputLayout>(R.id.child_name_wrapper).error)
        assertFalse(add.isFinishing)
        // The server still holds only the first child, so the refusal happened before anything was
        // sent.
        assertEquals(listOf("Mia"), childrenOnServer(email))
    }

    @Test
    fun editingAChildUpdatesTheServerSettingsAndPicker() {
        val email = "ana${System.nanoTime()}@example.com"
        val main = signUp(childName = "Mia", email = email)
        val settings = openSettings(main)
        tapRow(settings, "Mia")
        val edit = next(settings)
        assertTrue(visibleTexts(edit).contains(text(R.string.edit_child, "Mia")))
        // An only child offers no delete button.
        assertFalse(edit.findViewById<View>(R.id.delete_button).isShown)
        edit.type(R.id.child_name, "Mila")
        edit.tap(R.id.submit_button)
        // The edit screen closes only after the save, so the server and the picker are checked
        // once it has.
        assertTrue(waitFor { edit.isFinishing })
        assertEquals(listOf("Mila"), childrenOnServer(email))
        assertTrue(waitFor { rowTexts(settings).contains("Mila") })
        assertTrue(waitFor { pickerNames(main) == listOf("Mila") })
    }

    @Test
    fun deletingAChildOtherThanTheCurrentOneAlsoLeavesThePicker() {
        val email = "ana${System.nanoTime()}@example.com"
        val main = signUp(childName = "Mia", email = email)
        val settings = openSettings(main)
        buyAndAddChild(settings, "Leo", 14)
        tapRow(settings, "Mia")
        val edit = next(settings)
        edit.tap(R.id.delete_button)
        // Confirms the deletion in the alert the delete button raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The edit screen's result is handed back to settings before the checks.
        returnResult(settings, edit)
        assertEquals(listOf("Leo"), childrenOnServer(email))
        // The child added last stays current because the deleted one was not the current child.
        assertEquals("Leo", appPrefs.getCurrentChildProfile()!!.firstName)
        assertTrue(waitFor { pickerNames(main) == listOf("Leo") })
    }

    @Test
    fun deletingAChildRemovesItFromTheServerSettingsAndPicker() {
        val email = "ana${System.nanoTime()}@example.com"
        val main = signUp(childName = "Mia", email = email)
        val settings = openSettings(main)
        buyAndAddChild(settings, "Leo", 14)
        tapRow(settings, "Leo")
        val edit = next(settings)
        edit.tap(R.id.delete_button)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // The confirmation names the child about to be deleted.
        assertTrue(visibleTexts(edit).contains(text(R.string.confirm_delete_child_message, "Leo")))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { edit.isFinishing })
        returnResult(settings, edit)
        assertEquals(listOf("Mia"), childrenOnServer(email))
        // The settings rows drop the deleted child as soon as the result is handed back.
        assertFalse(rowTexts(settings).contains("Leo"))
        assertTrue(waitFor { pickerNames(main) == listOf("Mia") })
    }
}
