// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging SDK, not served
// here; the real one receives pushes from Google's messaging service). A plain android.app.Service whose
// onNewToken/onMessageReceived the app's service overrides; a test creates the service and calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
