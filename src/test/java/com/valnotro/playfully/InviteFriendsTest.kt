/*
 * Checks the invite-friends screen reached from settings. It shows the server's share texts and a
 * link that carries the user's id, and it passes them to the share channel the user taps: a
 * generic send, a mail app, or the clipboard. When no installed app handles mail or SMS, the
 * screen shows a toast and starts nothing.
 */
package com.valnotro.playfully

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.valnotro.playfully.settings.InviteFriendsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Invite friends: the server's share texts and link, shared by the channel the user picks. */
class InviteFriendsTest : SettingsAppTest() {

    /**
     * Signs up a new account, opens Settings, and taps the Invite friends row; the next started
     * activity is cast, so any other screen fails the test.
     */
    private fun openInviteFriends(email: String): InviteFriendsActivity {
        val settings = openSettings(signUp(email = email))
        tapRow(settings, "Invite friends")
        return next(settings) as InviteFriendsActivity
    }

    @Test
    fun theServersLinkIsSharedByTheChosenChannel() {
        // nanoTime makes the email unique, so each run signs up a fresh account.
        val email = "ana${System.nanoTime()}@example.com"
        val invite = openInviteFriends(email)
        // The expected link ends with the id the server assigned to this email, so it is only
        // known after sign-up.
        val link = "$base/content/page/invite?ref=${uidOf(email)}"
        assertTrue(waitFor { visibleTexts(invite).containsAll(listOf("Share weekly play ideas with friends who have little ones.", link)) })

        // The generic channel sends ACTION_SEND with the share text and the link together.
        invite.tap(R.id.other_icon)
        val other = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, other.action)
        assertEquals("Weekly play ideas: $link", other.getStringExtra(Intent.EXTRA_TEXT))

        // A mail app is installed.
        val mailApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "Compose" } }
        // Registering an app for mailto: lets the email channel find a handler; without it, as in
        // the next test, a toast is shown.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp)
        invite.tap(R.id.email_icon)
        val mail = shadowOf(invite).nextStartedActivity
        assertEquals("mailto:", mail.dataString)
        assertEquals("Play ideas for your little one", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Hi! I use this for weekly play ideas for my child. Have a look: $link", mail.getStringExtra(Intent.EXTRA_TEXT))

        invite.tap(R.id.copy_link_button)
        // Copy link puts the bare link, without any share text, as the first clip item.
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())

        invite.tap(R.id.how_it_works_button)
        assertTrue(visibleTexts(invite).contains("Send your link. Friends who join get the same weekly play ideas."))
    }

    @Test
    fun aChannelWithoutAnAppSaysSo() {
        val invite = openInviteFriends("ana${System.nanoTime()}@example.com")
        // Waits until the server content has loaded, so the taps reach the loaded screen.
        assertTrue(waitFor { invite.findViewById<android.view.View>(R.id.content_container).isShown })
        invite.tap(R.id.email_icon)
        assertEquals(text(R.string.couldnt_find_email_app), ShadowToast.getTextOfLatestToast())
        invite.tap(R.id.sms_icon)
        assertEquals(text(R.string.couldnt_find_sms_app), ShadowToast.getTextOfLatestToast())
        // Neither channel opened anything, because no app was registered for mail or SMS.
        assertEquals(null, shadowOf(invite).nextStartedActivity)
    }
}
