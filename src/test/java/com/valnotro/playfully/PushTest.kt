/*
 * Calls the messaging service directly and checks what it leaves behind: notifications posted to
 * the system notification manager, and push tokens held by the test server. A fresh service
 * instance is built for every call. The token test shows that a token received before sign-up
 * still reaches the server once sign-up has made a user.
 */
package com.valnotro.playfully

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.valnotro.services.PFLFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : MainScreenTest() {

    /**
     * Builds and creates the service without binding it.
     */
    private fun messagingService() = Robolectric.buildService(PFLFirebaseMessagingService::class.java).create().get()

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aPushMessageShowsANotificationThatOpensTheMainScreen() {
        // A message with both a title and a body must post exactly one notification.
        messagingService().onMessageReceived(RemoteMessage("sender", RemoteMessage.Notification("New this week", "Five new activities for Mia")))
        val notification = notifications().single()
        assertEquals("New this week", shadowOf(notification).contentTitle)
        assertEquals("Five new activities for Mia", shadowOf(notification).contentText)

        // Sending the content intent records the activity it starts on the application shadow,
        // where nextStartedActivity reads it.
        notification.contentIntent.send()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun messagesWithoutATextShowNothing() {
        // Neither a message with no notification nor one with a title but no body may post
        // anything.
        messagingService().onMessageReceived(RemoteMessage("sender", null))
        messagingService().onMessageReceived(RemoteMessage("sender", RemoteMessage.Notification("Only a title", null)))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun aNewPushTokenWaitsForTheSignedInChildAndThenReachesTheServer() {
        messagingService().onNewToken("fcm-token-before-sign-up")
        val main = signUp(childName = "Mia", monthsOld = 8)
        val uid = uid()
        // The early token is stored under the new user with the value release.
        assertTrue(waitFor { onServer { backend.state.pushTokens[uid]?.get("fcm-token-before-sign-up") == "release" } })
        assertTrue(waitFor { appPrefs.pushToken == "fcm-token-before-sign-up" })

        // A token issued while signed in goes straight to the server.
        messagingService().onNewToken("fcm-token-renewed")
        assertTrue(waitFor { onServer { backend.state.pushTokens[uid]?.containsKey("fcm-token-renewed") == true } })
        assertTrue(main is MainActivity)
    }
}
