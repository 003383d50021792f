/*
 * Exercises the caregiver invite flow against the backend replacement. Each test signs up a fresh
 * account, opens Settings and the caregiver screen, and sends an invite through its form. It then
 * checks both the screens' texts and the server's invites and children, read under the backend's
 * lock. Screens report changes through result intents, which returnResult passes to the screen
 * beneath, and alerts are closed with tapOk. The last test signs two accounts up in turn, logging
 * out between them, so that the second can accept the first's invite and later unlink.
 */
package com.valnotro.playfully

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.EditText
import android.widget.Spinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnotro.playfully.settings.caregivers.EXTRA_INVITES_UPDATED
import com.valnotro.playfully.settings.caregivers.InviteCaregiversActivity
import com.valnotro.playfully.settings.caregivers.SendCaregiverInviteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Caregivers: invite one, resend or delete the invite, accept an invite, unlink a caregiver. */
class CaregiversTest : SettingsAppTest() {

    private fun openCaregivers(settings: Activity): Activity {
        tapRow(settings, "Add a caregiver")
        return next(settings).also { assertEquals(InviteCaregiversActivity::class.java, it.javaClass) }
    }

    /** Fills in and sends the invite form that the caregiver screen's invite button opens. */
    private fun sendInvite(caregivers: Activity, name: String, email: String, relationship: String): Activity {
        // The caregiver screen has a row with the same text as Settings; there it opens the invite
        // form.
        tapRow(caregivers, "Add a caregiver")
        val send = next(caregivers)
        assertEquals(SendCaregiverInviteActivity::class.java, send.javaClass)
        // One pass of the main looper runs work the form posted on start before its fields are
        // set.
        waitFor { true }
        send.findViewById<EditText>(R.id.caregiver_name).setText(name)
        send.findViewById<EditText>(R.id.caregiver_email).setText(email)
        val spinner = send.findViewById<Spinner>(R.id.relationship_spinner)
        // single() fails if the label is missing or appears twice, so a wrong label fails the test
        // instead of picking another item.
        spinner.setSelection((0 until spinner.count).single { spinner.getItemAtPosition(it) == relationship })
        tapRow(send, text(R.string.invite))
        return send
    }

    /**
     * Matches invites by the inviter's uid; the result is empty when that account sent none.
     */
    private fun invitesOf(email: String) = onServer { backend.state.invites.values.filter { it.inviterId == uidOf(email) } }

    @Test
    fun anInviteSentFromTheCaregiverScreenIsListedAsPending() {
        // The backend runs once for all tests and keeps its state, so a nanoTime suffix keeps each
        // account's email unique.
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        val caregivers = openCaregivers(settings)
        val send = sendInvite(caregivers, "Lou Gran", "lou${System.nanoTime()}@example.com", "Grandparent")
        assertTrue(waitFor { visibleTexts(send).contains(text(R.string.invite_sent_message)) })
        val invite = invitesOf(email).single()
        // The relationship is compared as the number the server stores for the "Grandparent"
        // choice.
        assertEquals("Lou Gran" to 3, invite.inviteeName to invite.relationship)
        // The invite must cover every child the inviter owns, in the same order as the server's
        // children.
        assertEquals(onServer { backend.state.children.values.filter { it.ownerId == uidOf(email) }.map { it.id } }, invite.childIds)

        tapOk()
        returnResult(caregivers, send)
        assertTrue(waitFor { rowTexts(caregivers).containsAll(listOf("Pending invitations", "Lou Gran")) })
        // Settings learns of the change from the caregiver screen's result.
        caregivers.onBackPressed()
        assertTrue(shadowOf(caregivers).resultIntent.getBooleanExtra(EXTRA_INVITES_UPDATED, false))
        assertEquals(true, shadowOf(caregivers).resultIntent.extras!!.getBoolean("com.valnotro.playfully.INVITES_UPDATED"))
    }

    @Test
    fun anInviteSentAfterAddingAChildCoversBothChildren() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        val first = sendInvite(openCaregivers(settings), "Lou Gran", "lou${System.nanoTime()}@example.com", "Grandparent")
        assertTrue(waitFor { visibleTexts(first).contains(text(R.string.invite_sent_message)) })
        tapOk()
        // A child is added between the two invites, so the first covers one child and the second
        // covers two.
        buyAndAddChild(settings, "Leo", 14)
        assertTrue(waitFor { rowTexts(settings).contains("Leo") })
        val second = sendInvite(openCaregivers(settings), "Kim Gran", "kim${System.nanoTime()}@example.com", "Grandparent")
        assertTrue(waitFor { visibleTexts(second).contains(text(R.string.invite_sent_message)) })
        // Sorting makes the check independent of the order the invites are stored in.
        assertEquals(listOf(1, 2), invitesOf(email).map { it.childIds.size }.sorted())
    }

    @Test
    fun aBadEmailIsRefused() {
        val email = "ana${System.nanoTime()}@example.com"
        val caregivers = openCaregivers(openSettings(signUp(email = email)))
        // An address without "@" is refused on the form. The screen stays open and the server
        // holds no invite.
        val send = sendInvite(caregivers, "Lou Gran", "lou.example.com", "Grandparent")
        assertTrue(waitFor { visibleTexts(send).contains("Please enter a valid email address.") })
        assertFalse(send.isFinishing)
        assertTrue(invitesOf(email).isEmpty())
    }

    @Test
    fun aPendingInviteIsResentThenDeleted() {
        val email = "ana${System.nanoTime()}@example.com"
        val caregivers = openCaregivers(openSettings(signUp(email = email)))
        val send = sendInvite(caregivers, "Lou Gran", "lou${System.nanoTime()}@example.com", "Aunt")
        assertTrue(waitFor { visibleTexts(send).contains(text(R.string.invite_sent_message)) })
        tapOk()
        returnResult(caregivers, send)
        assertTrue(waitFor { rowTexts(caregivers).contains("Lou Gran") })

        // After the resend the screen reloads the profile from the server.
        var refreshes = 0
        // The receiver is registered before the tap so the broadcast cannot be missed; the local
        // broadcast manager is reset after each test.
        LocalBroadcastManager.getInstance(caregivers).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refreshes++ }
        }, IntentFilter("profile_refresh"))
        tapRow(caregivers, "Resend")
        assertTrue(waitFor { refreshes > 0 })
        // The resend leaves exactly one invite, with status 100. A delete keeps the record and
        // changes its status to 103, which is why single() still works afterwards.
        assertEquals(100, invitesOf(email).single().status)
        tapRow(caregivers, text(R.string.delete))
        assertTrue(waitFor { invitesOf(email).single().status == 103 })
        assertTrue(waitFor { !rowTexts(caregivers).contains("Lou Gran") })
    }

    /**
     * The password matches signUp's default, which the accounts here were created with.
     */
    private fun logIn(email: String): Activity {
        val welcome = next(launchApp())
        welcome.tap(R.id.login_button)
        val login = next(welcome)
        login.type(R.id.email, email)
        login.type(R.id.password, "secret123")
        login.tap(R.id.submit_button)
        return next(login)
    }

    /** Logs out from Settings and closes the welcome screen's "logged out" alert. */
    private fun logOut(settings: Activity) {
        tapRow(settings, "Log out")
        val welcome = next(settings)
        // Waits for the logged-out alert before closing it, so tapOk finds that alert as the
        // latest one.
        assertTrue(waitFor { visibleTexts(welcome).contains(text(R.string.log_back_in_message)) })
        tapOk()
    }

    /** Taps OK on the alert shown. */
    private fun tapOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    @Test
    fun anInviteIsAcceptedOnTheCaregiverScreenAndTheCaregiverUnlinked() {
        val ana = "ana${System.nanoTime()}@example.com"
        val bea = "bea${System.nanoTime()}@example.com"
        // Bea has an account and a child of her own before Ana invites her.
        logOut(openSettings(signUp(childName = "Noa", email = bea)))
        val anaSettings = openSettings(signUp(childName = "Mia", email = ana))
        val send = sendInvite(openCaregivers(anaSettings), "Bea", bea, "Aunt")
        assertTrue(waitFor { visibleTexts(send).contains(text(R.string.invite_sent_message)) })
        tapOk()
        logOut(anaSettings)

        val beaMain = logIn(bea)
        val beaSettings = openSettings(beaMain)
        val caregivers = openCaregivers(beaSettings)
        // The inviter shows as "Ana Parent" because signUp always types that name.
        assertTrue(waitFor { rowTexts(caregivers).containsAll(listOf("Invitations for you", "Ana Parent")) })
        tapRow(caregivers, text(R.string.accept))
        assertTrue(waitFor { rowTexts(caregivers).containsAll(listOf("Linked caregivers", "Ana Parent", ana)) })
        val mia = onServer { backend.state.children.values.single { it.ownerId == uidOf(ana) } }
        assertTrue(onServer { mia.caregiverIds.contains(uidOf(bea)) })
        // Settings and the child picker learn of the link.
        caregivers.onBackPressed()
        returnResult(beaSettings, caregivers)
        // Settings lists the linked child once the caregiver screen's result is returned to it.
        assertTrue(rowTexts(beaSettings).containsAll(listOf("Add or manage caregivers", "Your linked children", "Mia")))
        // The child picker then holds both the account's own child and the linked one.
        assertTrue(waitFor { pickerNames(beaMain).containsAll(listOf("Noa", "Mia")) })

        tapRow(beaSettings, "Add or manage caregivers")
        val manage = next(beaSettings)
        tapRow(manage, "Unlink")
        // Unlinking must remove the caregiver's uid from the child's caregivers on the server.
        assertTrue(waitFor { onServer { !mia.caregiverIds.contains(uidOf(bea)) } })
        assertTrue(waitFor { !rowTexts(manage).contains("Linked caregivers") })
    }
}
