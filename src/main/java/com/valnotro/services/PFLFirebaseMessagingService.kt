package com.valnotro.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valnotro.controllers.createDefaultPushTokenManager
import com.valnotro.playfully.MainActivity
import com.valnotro.playfully.R

class PFLFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when Firebase Cloud Messaging issues a new registration token for this app
     * instance. The token is forwarded to the app server.
     */
    override fun onNewToken(token: String) {
        Log.d("PFLFIRMessagingService", "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    // The push token manager needs a context; the service itself is passed as one.
    private fun sendRegistrationToServer(token: String) {
        createDefaultPushTokenManager(this as Context).sendTokenToServer(token)
    }

    /**
     * Notification messages reach this method only while the app is in the foreground; in the
     * background the system tray shows them itself. Data-only payloads are logged here and not
     * shown.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(javaClass.simpleName, "From: ${remoteMessage.from}")

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(javaClass.simpleName, "Message Notification Body: ${it.body}")
            sendNotification(it.body, it.title)
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(messageBody: String?, title:String?) {
        // A notification with no body is dropped, but a null title is allowed.
        messageBody ?: return

        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the tap intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since Android Oreo a notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel that already exists does not change its importance, so calling
            // this for every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id means each new message replaces the previous notification rather than
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
