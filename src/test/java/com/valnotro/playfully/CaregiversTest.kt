package com.valnotro.playfully

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.Spinner
import com.valnotro.playfully.settings.caregivers.EXTRA_INVITES_UPDATED
import com.valnotro.playfully.settings.caregivers.InviteCaregiversActivity
import com.valnotro.playfully.settings.caregivers.SendCaregiverInviteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J36 caregivers: invite one, resend or delete the invite, accept an invite, unlink a caregiver. */
class CaregiversTest : SettingsAppTest() {

    private fun openCaregivers(settings: Activity): Activity {
        tapRow(settings, "Add a caregiver")
        return next(settings).also { assertEquals(InviteCaregiversActivity::class.java, it.javaClass) }
    }

    /** Fills in and sends the invite form that the caregiver screen's invite button opens. */
    private fun sendInvite(caregivers: Activity, name: String, email: String, relationship: String): Activity {
        tapRow(caregivers, "Add a caregiver")
        val send = next(caregivers)
        assertEquals(SendCaregiverInviteActivity::class.java, send.javaClass)
        waitFor { true }
        send.findViewById<EditText>(R.id.caregiver_name).setText(name)
        send.findViewById<EditText>(R.id.caregiver_email).setText(email)
        val spinner = send.findViewById<Spinner>(R.id.relationship_spinner)
        spinner.setSelection((0 until spinner.count).single { spinner.getItemAtPosition(it) == relationship })
        tapRow(send, text(R.string.invite))
        return send
    }

    private fun invitesOf(email: String) = backend.state.invites.values.filter { it.inviterId == uidOf(email) }

    @Test
    fun anInviteSentFromTheCaregiverScreenIsListedAsPending() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(childName = "Mia", email = email))
        val caregivers = openCaregivers(settings)
        val send = sendInvite(caregivers, "Lou Gran", "lou${System.nanoTime()}@example.com", "Grandparent")
        assertTrue(waitFor { visibleTexts(send).contains(text(R.string.invite_sent_message)) })
        val invite = invitesOf(email).single()
        assertEquals("Lou Gran" to 3, invite.inviteeName to invite.relationship)
        assertEquals(backend.state.children.values.filter { it.ownerId == uidOf(email) }.map { it.id }, invite.childIds)

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        returnResult(caregivers, send)
        assertTrue("${rowTexts(caregivers)} ${com.valnotro.controllers.createDefaultProfileManager(caregivers).userProfile?.invitesSent?.map { it.status }}", waitFor { rowTexts(caregivers).containsAll(listOf("Pending invitations", "Lou Gran")) })
        // Settings learns of the change from the caregiver screen's result.
        caregivers.onBackPressed()
        assertTrue(shadowOf(caregivers).resultIntent.getBooleanExtra(EXTRA_INVITES_UPDATED, false))
        assertEquals(true, shadowOf(caregivers).resultIntent.extras!!.getBoolean("com.valnotro.playfully.INVITES_UPDATED"))
    }

    @Test
    fun aBadEmailIsRefused() {
        val email = "ana${System.nanoTime()}@example.com"
        val caregivers = openCaregivers(openSettings(signUp(email = email)))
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        returnResult(caregivers, send)
        assertTrue(waitFor { rowTexts(caregivers).contains("Lou Gran") })

        tapRow(caregivers, "Resend")
        assertTrue(waitFor { caregivers.findViewById<android.view.View>(R.id.progress).visibility != android.view.View.VISIBLE })
        assertEquals(100, invitesOf(email).single().status)
        tapRow(caregivers, text(R.string.delete))
        assertTrue(waitFor { invitesOf(email).single().status == 103 })
        assertTrue(waitFor { !rowTexts(caregivers).contains("Lou Gran") })
    }

    @Test
    fun anInvitedParentAcceptsAndCanUnlink() {
        val ana = "ana${System.nanoTime()}@example.com"
        val bea = "bea${System.nanoTime()}@example.com"
        val anaSettings = openSettings(signUp(childName = "Mia", email = ana))
        val send = sendInvite(openCaregivers(anaSettings), "Bea", bea, "Aunt")
        assertTrue(waitFor { visibleTexts(send).contains(text(R.string.invite_sent_message)) })
        tapRow(anaSettings, "Log out")

        val beaMain = signUp(childName = "Noa", email = bea)
        val beaSettings = openSettings(beaMain)
        val caregivers = openCaregivers(beaSettings)
        assertTrue(waitFor { rowTexts(caregivers).containsAll(listOf("Invitations for you", "Ana Parent")) })
        tapRow(caregivers, text(R.string.accept))
        assertTrue(waitFor { rowTexts(caregivers).containsAll(listOf("Linked caregivers", "Ana Parent", ana)) })
        val mia = backend.state.children.values.single { it.ownerId == uidOf(ana) }
        assertTrue(mia.caregiverIds.contains(uidOf(bea)))
        assertTrue(waitFor { pickerNames(beaMain).containsAll(listOf("Noa", "Mia")) })
        caregivers.onBackPressed()
        returnResult(beaSettings, caregivers)
        assertTrue(rowTexts(beaSettings).containsAll(listOf("Add or manage caregivers", "Your linked children", "Mia")))
        tapRow(beaSettings, "Add or manage caregivers")
        val caregivers2 = next(beaSettings)

        tapRow(caregivers2, "Unlink")
        assertTrue(waitFor { !mia.caregiverIds.contains(uidOf(bea)) })
        assertTrue(waitFor { !rowTexts(caregivers2).contains("Linked caregivers") })
    }
}
