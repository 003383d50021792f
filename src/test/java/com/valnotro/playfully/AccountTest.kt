/*
 * Robolectric tests of the settings account screens, run against a fake backend through helpers
 * inherited from SettingsAppTest. Each test signs up a fresh user, opens settings, drives the
 * screens by tapping rows and views, and waits for asynchronous results with waitFor. It then
 * checks both the UI and the backend's stored users through onServer. Deletion is also checked on
 * the local side, through the FirebaseAuth user and the stored profile.
 */
package com.valnotro.playfully

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.settings.EditUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Editing my name, deleting my account. */
class AccountTest : SettingsAppTest() {

    @Test
    fun editingMyNameUpdatesTheServerAndSettings() {
        // nanoTime makes the address unique, so tests sharing the backend never reuse a user.
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        // "Ana Parent" is the name the settings row shows for the user that signUp creates.
        tapRow(settings, "Ana Parent")
        val edit = next(settings)
        assertEquals(EditUserActivity::class.java, edit.javaClass)
        edit.type(R.id.name, "Beth Cole")
        edit.tap(R.id.submit_button)
        // The edit screen finishes only after submitting succeeds.
        assertTrue(waitFor { edit.isFinishing })
        assertEquals("Beth" to "Cole", onServer { backend.state.users[uidOf(email)]!!.let { it.firstName to it.lastName } })
        // The settings list has to show the new name, not just the server.
        assertTrue(waitFor { rowTexts(settings).contains("Beth Cole") })
    }

    @Test
    fun anEmptyNameIsRefusedBeforeSending() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        tapRow(settings, "Ana Parent")
        val edit = next(settings)
        edit.type(R.id.name, "")
        edit.tap(R.id.submit_button)
        waitFor { true }
        // The blank name is caught on the form, and its error text sits on the wrapper layout.
        assertEquals(text(R.string.form_error_user_name_blank), edit.findViewById<TextInputLayout>(R.id.name_wrapper).error)
        assertFalse(edit.isFinishing)
        // The server still has the first name "Ana", which shows no request changed it.
        assertEquals("Ana", onServer { backend.state.users[uidOf(email)]!!.firstName })
    }

    @Test
    fun deletingMyAccountRemovesItAndReturnsToTheWelcomeScreen() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email))
        val uid = uidOf(email)
        val delete = openDelete(settings)
        delete.tap(R.id.submit_button)
        assertTrue(waitFor { delete.findViewById<View>(R.id.done_button).isShown })
        assertTrue(visibleTexts(delete).contains(text(R.string.thank_you)))
        // Deletion is checked in three places: the backend, the Firebase session and the stored
        // profile.
        assertFalse(onServer { backend.state.users.containsKey(uid) })
        delete.tap(R.id.done_button)
        returnResult(settings, delete)
        val welcome = next(settings)
        assertEquals(FirstUseSimplifiedActivity::class.java, welcome.javaClass)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(appPrefs.getUserProfile())
    }

    @Test
    fun anOldSignInMustBeConfirmedAndAWrongPasswordIsRefused() {
        val email = "ana${System.nanoTime()}@example.com"
        val settings = openSettings(signUp(email = email, password = "secret123"))
        val uid = uidOf(email)
        // Moving the clock 6 minutes past sign-up makes the sign-in old, which is what makes
        // deletion ask for the password.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        val delete = openDelete(settings)

        delete.tap(R.id.submit_button)
        confirm(delete, email, "wrong-password")
        // A wrong password shows the error and keeps both the account and the session.
        assertTrue(waitFor { visibleTexts(delete).contains(text(R.string.delete_account_error)) })
        assertTrue(onServer { backend.state.users.containsKey(uid) })
        assertTrue(FirebaseAuth.getInstance().currentUser != null)

        // The second attempt, with the right password, completes the deletion.
        delete.tap(R.id.submit_button)
        confirm(delete, email, "secret123")
        assertTrue(waitFor { delete.findViewById<View>(R.id.done_button).isShown })
        assertFalse(onServer { backend.state.users.containsKey(uid) })
    }

    private fun openDelete(settings: Activity): Activity {
        tapRow(settings, "Delete account")
        return next(settings)
    }

    /** Answers the re-authentication dialog that the delete screen shows. */
    private fun confirm(delete: Activity, email: String, password: String) {
        val fragments = (delete as AppCompatActivity).supportFragmentManager
        // Waits until the dialog fragment with this tag exists and its dialog is showing.
        assertTrue(waitFor { (fragments.findFragmentByTag("Credentials Dialog Fragment") as DialogFragment?)?.dialog?.isShowing == true })
        val dialog = (fragments.findFragmentByTag("Credentials Dialog Fragment") as DialogFragment).dialog!!
        dialog.findViewById<android.widget.EditText>(R.id.email).setText(email)
        dialog.findViewById<android.widget.EditText>(R.id.password).setText(password)
        dialog.findViewById<View>(R.id.submit_button).performClick()
        // Waits for the fragment to go, so the caller's next checks run after the dialog has
        // closed.
        waitFor { fragments.findFragmentByTag("Credentials Dialog Fragment") == null }
    }
}
